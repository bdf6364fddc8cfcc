/*
 * Plain bean for a category with id, name, image and parent main-category id. The no-argument
 * constructor leaves all four fields null until set; the other sets them at once.
 */
package com.prinovel.model;

/**
 * A main category or a category row of the local store.
 */
public class CategoryDTO {
    private String id;
    private String name;
    private String image;
    private String mainCategoryId;

    public CategoryDTO() {
    }

    /**
     * Arguments are taken in the order id, name, image, main-category id; swapping two strings
     * compiles silently.
     */
    public CategoryDTO(String id, String name, String image, String mainCategoryId) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.mainCategoryId = mainCategoryId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMainCategoryId() {
        return mainCategoryId;
    }

    public void setMainCategoryId(String mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }
}
