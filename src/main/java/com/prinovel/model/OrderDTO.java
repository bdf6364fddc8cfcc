/*
 * An order record that can cross between screens inside an Intent. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a Parcel has no field names.
 * The two JSONArray fields have no Parcel type of their own, so they are written as their JSON
 * text and rebuilt with toJSONArray on the way in. Adding a field means adding it at the same
 * position in both methods.
 */
package com.prinovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One order of the order history. It goes to the detail and return screens as a Parcelable under
 * "list". product_details and delivery_status are the parsed JSON arrays of the answer.
 */
public class OrderDTO implements Parcelable {
    private String sale_id;
    private String sale_code;
    private String payment_type;
    private String payment_status;
    private String shipping;
    private String shipping_address;
    private String sale_datetime;
    /**
     * An int flag, sent as a parcel int rather than a string.
     */
    private int cancel_request;
    private JSONArray product_details;
    private JSONArray delivery_status;

    public OrderDTO() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reading one value with the wrong type would
     * shift every later field.
     */
    protected OrderDTO(Parcel in) {
        sale_id = in.readString();
        sale_code = in.readString();
        payment_type = in.readString();
        payment_status = in.readString();
        shipping = in.readString();
        shipping_address = in.readString();
        sale_datetime = in.readString();
        cancel_request = in.readInt();
        product_details = toJSONArray(in.readString());
        delivery_status = toJSONArray(in.readString());
    }

    /**
     * Android finds this by the name CREATOR through reflection when an OrderDTO is read from a
     * Parcel or bundle.
     */
    public static final Creator<OrderDTO> CREATOR = new Creator<OrderDTO>() {
        @Override
        public OrderDTO createFromParcel(Parcel in) {
            return new OrderDTO(in);
        }

        @Override
        public OrderDTO[] newArray(int size) {
            return new OrderDTO[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads; the arrays travel as text.
        dest.writeString(sale_id);
        dest.writeString(sale_code);
        dest.writeString(payment_type);
        dest.writeString(payment_status);
        dest.writeString(shipping);
        dest.writeString(shipping_address);
        dest.writeString(sale_datetime);
        dest.writeInt(cancel_request);
        // A null array is written as a null string so the reader's null check gives null back
        // instead of an empty array.
        dest.writeString(product_details == null ? null : product_details.toString());
        dest.writeString(delivery_status == null ? null : delivery_status.toString());
    }

    // null stays null; the text was written from a JSONArray, so it parses back.
    private static JSONArray toJSONArray(String text) {
        if (text == null)
            return null;
        try {
            // For example, an array written as the text [1,2] parses back to an equal two-element
            // array.
            return new JSONArray(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getSale_id() {
        return sale_id;
    }

    public void setSale_id(String sale_id) {
        this.sale_id = sale_id;
    }

    public String getSale_code() {
        return sale_code;
    }

    public void setSale_code(String sale_code) {
        this.sale_code = sale_code;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getShipping() {
        return shipping;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public void setShipping_address(String shipping_address) {
        this.shipping_address = shipping_address;
    }

    public String getSale_datetime() {
        return sale_datetime;
    }

    public void setSale_datetime(String sale_datetime) {
        this.sale_datetime = sale_datetime;
    }

    public int getCancel_request() {
        return cancel_request;
    }

    public void setCancel_request(int cancel_request) {
        this.cancel_request = cancel_request;
    }

    public JSONArray getProduct_details() {
        return product_details;
    }

    public void setProduct_details(JSONArray product_details) {
        this.product_details = product_details;
    }

    public JSONArray getDelivery_status() {
        return delivery_status;
    }

    public void setDelivery_status(JSONArray delivery_status) {
        this.delivery_status = delivery_status;
    }
}
