/*
 * A product or dashboard item that can travel both as a Parcelable and as a Serializable, with two
 * separate encodings. The Parcelable path lists every field by hand in writeToParcel and the
 * Parcel constructor, in the same order. The Serializable path writes all non-transient fields
 * through defaultWriteObject and then adds variant as JSON text, because JSONArray cannot be
 * serialized. A new field picks up serialization automatically but must be added by hand, at the
 * same position, to both Parcel methods.
 */
package com.prinovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A product, or a dashboard row item (banner, category, category banner). One goes to the detail
 * screen as a Parcelable under "list"; a list of them goes to payment as a Serializable.
 * sale_price holds the final price and purchase_price the price before discount.
 */
public class ProductDTO implements Parcelable, Serializable {
    private String id;
    private String title;
    private String description;
    /**
     * Kept as text; readers must parse it before doing any arithmetic.
     */
    private String sale_price;
    private String purchase_price;
    private String shipping_cost;
    /**
     * Stock, limits, quantity and flags are ints and so default to 0 when never set.
     */
    private int current_stock;
    private String discount;
    private String discount_type;
    /**
     * tax and couponAmount are doubles, written with writeDouble and read with readDouble.
     */
    private double tax;
    private String tax_type;
    private String category;
    private String categoryName;
    private String categoryImg;
    private String mainCategoryId;
    private String unit;
    private String tag;
    private String productImg;
    private String benefit;
    private String how_to_use;
    private int isFavourite;
    private int buy_limit;
    private int quantity;
    /**
     * Picks how a dashboard row draws this item; the banner constructor sets it, other paths leave
     * it 0 unless setViewType is called.
     */
    private int viewType;
    private String coupon_id;
    private double couponAmount;
    /**
     * There is no getter for this here, yet it still travels in both the parcel and the serialized
     * form.
     */
    private int return_request;
    private int is_synced;
    private int is_deleted;
    // JSONArray is not Serializable, so writeObject and readObject carry it as text.
    private transient JSONArray variant;

    public ProductDTO() {
    }

    /**
     * A category banner row. Its readers take the main category id through getId and
     * getMainCategoryId, and the category name through getTitle and getCategoryName.
     */
    public ProductDTO(String bannerImg, String mainCategoryId, String title, int viewType) {
        // Every field not set here keeps its default: null for strings, 0 for numbers, null for
        // variant.
        this.productImg = bannerImg;
        this.id = mainCategoryId;
        this.mainCategoryId = mainCategoryId;
        this.title = title;
        this.categoryName = title;
        this.viewType = viewType;
    }

    /**
     * Reads in exactly the writeToParcel order; reading one value with the wrong type, such as
     * readInt for tax, would shift every later field.
     */
    protected ProductDTO(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        sale_price = in.readString();
        purchase_price = in.readString();
        shipping_cost = in.readString();
        current_stock = in.readInt();
        discount = in.readString();
        discount_type = in.readString();
        tax = in.readDouble();
        tax_type = in.readString();
        category = in.readString();
        categoryName = in.readString();
        categoryImg = in.readString();
        mainCategoryId = in.readString();
        unit = in.readString();
        tag = in.readString();
        productImg = in.readString();
        benefit = in.readString();
        how_to_use = in.readString();
        isFavourite = in.readInt();
        buy_limit = in.readInt();
        quantity = in.readInt();
        viewType = in.readInt();
        coupon_id = in.readString();
        couponAmount = in.readDouble();
        return_request = in.readInt();
        is_synced = in.readInt();
        is_deleted = in.readInt();
        // Last in the parcel; a null string gives a null array.
        variant = toJSONArray(in.readString());
    }

    /**
     * Android finds this by the name CREATOR through reflection when a ProductDTO is read from a
     * Parcel or bundle.
     */
    public static final Creator<ProductDTO> CREATOR = new Creator<ProductDTO>() {
        @Override
        public ProductDTO createFromParcel(Parcel in) {
            return new ProductDTO(in);
        }

        @Override
        public ProductDTO[] newArray(int size) {
            return new ProductDTO[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(sale_price);
        dest.writeString(purchase_price);
        dest.writeString(shipping_cost);
        dest.writeInt(current_stock);
        dest.writeString(discount);
        dest.writeString(discount_type);
        dest.writeDouble(tax);
        dest.writeString(tax_type);
        dest.writeString(category);
        dest.writeString(categoryName);
        dest.writeString(categoryImg);
        dest.writeString(mainCategoryId);
        dest.writeString(unit);
        dest.writeString(tag);
        dest.writeString(productImg);
        dest.writeString(benefit);
        dest.writeString(how_to_use);
        dest.writeInt(isFavourite);
        dest.writeInt(buy_limit);
        dest.writeInt(quantity);
        dest.writeInt(viewType);
        dest.writeString(coupon_id);
        dest.writeDouble(couponAmount);
        dest.writeInt(return_request);
        dest.writeInt(is_synced);
        dest.writeInt(is_deleted);
        // A null array is written as a null string so the reader's null check gives null back
        // rather than an empty array.
        dest.writeString(variant == null ? null : variant.toString());
    }

    /**
     * Java serialization calls this private hook in place of the default field writer for this
     * class.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes every non-transient field first; the variant text must follow it, because
        // readObject reads in the same order.
        out.defaultWriteObject();
        // Written as a String object, or as null when there is no variant.
        out.writeObject(variant == null ? null : variant.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores all non-transient fields before the variant text that writeObject put after
        // them.
        in.defaultReadObject();
        // Casting a null read to String is allowed, and toJSONArray then returns null, so a
        // missing variant stays missing.
        variant = toJSONArray((String) in.readObject());
    }

    // null stays null; the text was written from a JSONArray, so it parses back.
    private static JSONArray toJSONArray(String text) {
        if (text == null)
            return null;
        try {
            // For example, a variant written as the text [1,2] parses back to an equal two-element
            // array.
            return new JSONArray(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getPurchase_price() {
        return purchase_price;
    }

    public void setPurchase_price(String purchase_price) {
        this.purchase_price = purchase_price;
    }

    public String getShipping_cost() {
        return shipping_cost;
    }

    public void setShipping_cost(String shipping_cost) {
        this.shipping_cost = shipping_cost;
    }

    public int getCurrent_stock() {
        return current_stock;
    }

    public void setCurrent_stock(int current_stock) {
        this.current_stock = current_stock;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public String getTax_type() {
        return tax_type;
    }

    public void setTax_type(String tax_type) {
        this.tax_type = tax_type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImg() {
        return categoryImg;
    }

    public void setCategoryImg(String categoryImg) {
        this.categoryImg = categoryImg;
    }

    public String getMainCategoryId() {
        return mainCategoryId;
    }

    public void setMainCategoryId(String mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public String getHow_to_use() {
        return how_to_use;
    }

    public void setHow_to_use(String how_to_use) {
        this.how_to_use = how_to_use;
    }

    public int getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
    }

    public int getBuy_limit() {
        return buy_limit;
    }

    public void setBuy_limit(int buy_limit) {
        this.buy_limit = buy_limit;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public double getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        this.couponAmount = couponAmount;
    }

    public void setReturn_request(int return_request) {
        this.return_request = return_request;
    }

    public int getIs_synced() {
        return is_synced;
    }

    public void setIs_synced(int is_synced) {
        this.is_synced = is_synced;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public JSONArray getVariant() {
        // Returns the same array instance, so changes made through it are seen by this object.
        return variant;
    }

    public void setVariant(JSONArray variant) {
        this.variant = variant;
    }
}
