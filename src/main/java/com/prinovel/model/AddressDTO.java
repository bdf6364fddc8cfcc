/*
 * Plain bean for one delivery address, with every field a String that starts null and is filled
 * only through its setter. There is no constructor with arguments and no check or trimming of
 * values.
 */
package com.prinovel.model;

/**
 * A saved delivery address. The adapters concat these values, so they must not be null.
 */
public class AddressDTO {
    private String id;
    private String name;
    private String mobile;
    /**
     * Building, locality, landmark and the rest are kept apart so they can be joined in any order
     * for display.
     */
    private String building;
    private String locality;
    private String landmark;
    private String city;
    private String state;
    /**
     * SessionManager.setUserAddress takes no country, so this value is not carried into the stored
     * chosen address.
     */
    private String country;
    /**
     * Held as text, so leading zeros in a pin code are kept.
     */
    private String pinCode;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
