/*
 * Keeps a local SQLite store of main categories, categories, products, a cart and a wish list, and
 * maps each row to and from CategoryDTO or ProductDTO. Reads and writes go through the helper's
 * shared connection from getReadableDatabase or getWritableDatabase. Writes build ContentValues
 * from DTO getters, and reads walk a Cursor column by column by name. Rows are keyed by the id the
 * DTO carries, so one product id finds its product, cart and wish-list rows. addToCart,
 * updateCartQuantity and addOrUpdateProduct look the id up first and then update or insert, the
 * other adders insert directly, and updateProduct and updateCart only update. Some writers close
 * the shared connection when done and others leave it open; the next get call reopens it either
 * way.
 */
package com.prinovel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prinovel.model.CategoryDTO;
import com.prinovel.model.ProductDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * SQLiteOpenHelper calls onCreate the first time a connection is requested and the file does not
 * exist yet. It calls onUpgrade when the stored version is lower than DATABASE_VERSION. Nothing
 * touches disk until a method asks for a connection.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * This is an instance field, so the tag is the runtime class's simple name; log lines from a
     * subclass would carry the subclass name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Raising this number makes the next connection run onUpgrade, which drops all five tables, so
     * every stored category, product, cart and wish-list row is lost.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * The same name goes to SQLiteOpenHelper and to Context.deleteDatabase, so both refer to one
     * file.
     */
    private static final String DATABASE_NAME = "db_LP_deal";

    // Table name
    public static final String TABLE_CATEGORY = "vd_category";
    public static final String TABLE_MAIN_CATEGORY = "vd_main_category";
    /**
     * Unlike the other four table names this one is private, so outside code has no constant for
     * it to pass to deleteTable.
     */
    private static final String TABLE_PRODUCT = "vd_product";
    /**
     * Cart rows copy the product columns and add quantity and coupon columns. There is at most one
     * row per product id because id is the primary key.
     */
    public static final String TABLE_CART = "vd_cart";
    /**
     * Wish-list rows copy the product columns including the buy limit, with no quantity or coupon
     * columns.
     */
    public static final String TABLE_WISH_LIST = "vd_wish_list";


    // Column names
    private static final String KEY_ID = "id";
    /**
     * Besides product titles, this column holds the names of main categories and categories, so
     * the category code reads and writes names through it too.
     */
    private static final String KEY_PRODUCT_NAME = "product_name";
    private static final String KEY_DESCRIPTION = "product_description";
    private static final String KEY_PURCHASE_PRICE = "purchase_price";
    private static final String KEY_SELLING_PRICE = "sale_price";
    private static final String KEY_SHIPPING_COST = "shipping_cost";
    /**
     * The column is declared TEXT in the tables but read back with Cursor.getInt, which converts
     * stored digit text such as "12" to the number 12.
     */
    private static final String KEY_STOCK = "current_stock";
    private static final String KEY_DISCOUNT = "discount";
    private static final String KEY_DISCOUNT_TYPE = "discount_type";
    /**
     * Tax is stored as TEXT and read with getDouble, so stored text such as "5.5" comes back as
     * the double 5.5.
     */
    private static final String KEY_TAX = "tax";
    private static final String KEY_TAX_TYPE = "tax_type";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_UNIT = "unit";
    /**
     * This links a category row to its main category. The column is TEXT, so getAllCategory
     * compares it as text against the bound id string.
     */
    private static final String KEY_MAIN_CATEGORY_ID = "main_category_id";
    /**
     * This column exists only in the cart table; getProductQty, getSelectedCartItem and
     * getAllCartItems read it.
     */
    private static final String KEY_QUANTITY = "quantity";
    private static final String KEY_IMAGE = "productImg";
    private static final String KEY_FAVOURITE = "isfavourite";
    /**
     * getAllLocalProduct selects the product rows where this flag is 0.
     */
    private static final String KEY_IS_SYNCED = "is_synced";
    /**
     * getAllProductList keeps only product rows where this flag is 0. deleteProduct removes a row
     * outright rather than setting the flag.
     */
    private static final String KEY_IS_DELETED = "is_deleted";
    private static final String KEY_COUPON_ID = "coupon_id";
    /**
     * The column is declared INTEGER while the readers use getDouble. A fractional amount stored
     * in an INTEGER-affinity column stays REAL in SQLite, so getDouble returns it unchanged.
     */
    private static final String KEY_COUPON_AMT = "coupon_amount";
    /**
     * This column holds the buy limit. It is written by addToCart, updateCart, updateCartQuantity
     * and addToWishList, and read back by getAllCartItems and getAllWishListItems.
     */
    private static final String KEY_BUY_LIMIT = "buy_current";


    // Table create statements
    private static final String CREATE_TABLE_MAIN_CATEGORY = "CREATE TABLE "
            + TABLE_MAIN_CATEGORY + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_PRODUCT_NAME + " TEXT," + KEY_IMAGE + " TEXT" + ")";

    /**
     * Categories reuse the name and image columns of main categories and add the TEXT parent link.
     */
    private static final String CREATE_TABLE_CATEGORY = "CREATE TABLE "
            + TABLE_CATEGORY + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_PRODUCT_NAME + " TEXT," + KEY_MAIN_CATEGORY_ID + " TEXT," + KEY_IMAGE + " TEXT"
            + ")";

    /**
     * Every table uses INTEGER PRIMARY KEY AUTOINCREMENT, but each writer puts an explicit id.
     * SQLite therefore stores the caller's id rather than generating one, and a second insert with
     * the same id is rejected. A null id lets SQLite pick the next key itself.
     */
    private static final String CREATE_TABLE_PRODUCT = "CREATE TABLE "
            + TABLE_PRODUCT + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_PRODUCT_NAME + " TEXT," + KEY_DESCRIPTION + " TEXT," + KEY_PURCHASE_PRICE + " TEXT,"
            + KEY_SELLING_PRICE + " TEXT," + KEY_SHIPPING_COST + " TEXT," + KEY_STOCK + " TEXT,"
            + KEY_DISCOUNT + " TEXT," + KEY_DISCOUNT_TYPE + " TEXT," + KEY_TAX + " TEXT,"
            + KEY_TAX_TYPE + " TEXT," + KEY_CATEGORY + " TEXT," + KEY_CATEGORY_ID + " TEXT,"
            + KEY_UNIT + " TEXT," + KEY_IMAGE + " TEXT," + KEY_BUY_LIMIT + " INTEGER," + KEY_FAVOURITE + " INTEGER," + KEY_IS_SYNCED + " INTEGER," + KEY_IS_DELETED + " INTEGER"
            + ")";

    /**
     * The cart has the same product columns plus quantity, buy limit and the two coupon columns.
     * The column order differs from the product table, which makes no difference because every
     * read looks columns up by name.
     */
    private static final String CREATE_TABLE_CART = "CREATE TABLE "
            + TABLE_CART + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_PRODUCT_NAME + " TEXT," + KEY_DESCRIPTION + " TEXT," + KEY_PURCHASE_PRICE + " TEXT,"
            + KEY_SELLING_PRICE + " TEXT," + KEY_SHIPPING_COST + " TEXT," + KEY_STOCK + " TEXT,"
            + KEY_DISCOUNT + " TEXT," + KEY_DISCOUNT_TYPE + " TEXT," + KEY_TAX + " TEXT,"
            + KEY_TAX_TYPE + " TEXT," + KEY_CATEGORY + " TEXT," + KEY_CATEGORY_ID + " TEXT,"
            + KEY_UNIT + " TEXT," + KEY_IMAGE + " TEXT," + KEY_QUANTITY + " INTEGER," + KEY_FAVOURITE + " INTEGER,"
            + KEY_BUY_LIMIT + " INTEGER," + KEY_COUPON_ID + " TEXT," + KEY_COUPON_AMT + " INTEGER,"
            + KEY_IS_SYNCED + " INTEGER," + KEY_IS_DELETED + " INTEGER"
            + ")";

    /**
     * The wish list has the product columns plus buy limit, with no quantity or coupon columns.
     */
    private static final String CREATE_TABLE_WISH_LIST = "CREATE TABLE "
            + TABLE_WISH_LIST + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_PRODUCT_NAME + " TEXT," + KEY_DESCRIPTION + " TEXT," + KEY_PURCHASE_PRICE + " TEXT,"
            + KEY_SELLING_PRICE + " TEXT," + KEY_SHIPPING_COST + " TEXT," + KEY_STOCK + " TEXT,"
            + KEY_DISCOUNT + " TEXT," + KEY_DISCOUNT_TYPE + " TEXT," + KEY_TAX + " TEXT,"
            + KEY_TAX_TYPE + " TEXT," + KEY_CATEGORY + " TEXT," + KEY_CATEGORY_ID + " TEXT,"
            + KEY_UNIT + " TEXT," + KEY_IMAGE + " TEXT," + KEY_BUY_LIMIT + " INTEGER," + KEY_FAVOURITE + " INTEGER,"
            + KEY_IS_SYNCED + " INTEGER," + KEY_IS_DELETED + " INTEGER"
            + ")";

    /**
     * The context is kept for deleteDatabase, which needs a Context to remove the file.
     */
    private Context context;

    /**
     * The constructor only records the name and version; no file is opened or created here.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * This runs once, when the file is new. No foreign keys are declared, so the order of the five
     * CREATE statements carries no constraint.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_MAIN_CATEGORY);
        db.execSQL(CREATE_TABLE_CATEGORY);
        db.execSQL(CREATE_TABLE_PRODUCT);
        db.execSQL(CREATE_TABLE_CART);
        db.execSQL(CREATE_TABLE_WISH_LIST);

    }

    /**
     * Tables are dropped before recreating because CREATE TABLE without IF NOT EXISTS fails on a
     * table that already exists. The old rows are not carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAIN_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WISH_LIST);


        // create new tables
        onCreate(db);
    }


    // Adding new category
    public void addMainCategory(CategoryDTO category) {
        // This is a plain insert. If a main category with this id already exists, insert returns
        // -1, which is ignored, and the stored row stays as it was.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The DTO id becomes the row key, so later reads return the same id the caller gave.
        values.put(KEY_ID, category.getId());
        values.put(KEY_PRODUCT_NAME, category.getName());
        values.put(KEY_IMAGE, category.getImage());

        // Inserting Row to main category table
        db.insert(TABLE_MAIN_CATEGORY, null, values);
        // This closes the helper's cached connection; the next getReadableDatabase or
        // getWritableDatabase call opens a new one.
        db.close(); // Closing database connection

    }

    // Adding main category
    public void addMainCategory(ProductDTO product) {
        // This is the same insert as the CategoryDTO version, but it takes the name from the
        // product title and the image from the product image, so a product can be stored as a main
        // category.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, product.getId());
        values.put(KEY_PRODUCT_NAME, product.getTitle());
        values.put(KEY_IMAGE, product.getProductImg());

        // Inserting Row
        db.insert(TABLE_MAIN_CATEGORY, null, values);
        db.close(); // Closing database connection

    }

    // Get All main category
    public ArrayList<CategoryDTO> getAllMainCategory() {
        // Main categories are read in ascending id order, and every row becomes a CategoryDTO with
        // id, name and image.
        ArrayList<CategoryDTO> categoryList = new ArrayList<>();
        // Select All Query
        String selectQuery = "select * from " + TABLE_MAIN_CATEGORY + " order by id asc";
        Log.d(TAG, selectQuery);

        // The query connection is left open after the cursor closes, unlike the adders.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned, never null.
        if (cursor.moveToFirst()) {
            do {
                CategoryDTO category = new CategoryDTO();
                // getString on the integer key gives its decimal text; for example, key 7 becomes
                // "7".
                category.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                category.setName(cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_NAME)));
                category.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));

                // Adding category to list
                categoryList.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return categoryList;
    }

    // Adding new category
    public void addCategory(CategoryDTO category) {
        // This inserts the category with its parent link. As with the other plain adders, a
        // repeated id is rejected silently and the old row is kept.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, category.getId());
        values.put(KEY_PRODUCT_NAME, category.getName());
        values.put(KEY_IMAGE, category.getImage());
        // The parent link comes from getMainCategoryId and is the value getAllCategory filters on.
        values.put(KEY_MAIN_CATEGORY_ID, category.getMainCategoryId());

        // Inserting Row
        db.insert(TABLE_CATEGORY, null, values);
        db.close(); // Closing database connection
    }

    // Get All categories
    public ArrayList<CategoryDTO> getAllCategory(String maincategory_id) {
        // Returns the categories of one main category in ascending id order, each with id, name,
        // parent link and image.
        ArrayList<CategoryDTO> categoryList = new ArrayList<>();
        // Select All Query
        String selectQuery = "select * from " + TABLE_CATEGORY + " where main_category_id = ? order by id asc";
        Log.d(TAG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor stays null when rawQuery throws, which sends the method straight to the
        // empty-list return below.
        Cursor cursor = null;

        // A SQLiteException, such as one for a missing table, is only printed; the caller gets an
        // empty list rather than an error.
        try {
            // String.valueOf of a null id gives the text "null", so a null argument matches only
            // rows whose parent link is that text.
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(maincategory_id)});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // A null cursor skips both the loop and the close, leaving the list empty.
        if (cursor!=null){
            if (cursor.moveToFirst()) {
                do {
                    CategoryDTO category = new CategoryDTO();
                    category.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                    category.setName(cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_NAME)));
                    category.setMainCategoryId(cursor.getString(cursor.getColumnIndex(KEY_MAIN_CATEGORY_ID)));
                    category.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));

                    // Adding category to list
                    categoryList.add(category);
                    Log.d(TAG, category.getName());
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return categoryList;
    }

    // Adding new product
    public void addProduct(ProductDTO product) {
        // Writes the product columns from the DTO. Buy limit is not put, so a new row holds NULL
        // there. A repeated id is rejected and the old row kept.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, product.getId());
        values.put(KEY_PRODUCT_NAME, product.getTitle());
        values.put(KEY_DESCRIPTION, product.getDescription());
        // Sale and purchase prices, shipping cost and discount go into TEXT columns as whatever
        // the getters return.
        values.put(KEY_SELLING_PRICE, product.getSale_price());
        values.put(KEY_PURCHASE_PRICE, product.getPurchase_price());
        values.put(KEY_SHIPPING_COST, product.getShipping_cost());
        values.put(KEY_STOCK, product.getCurrent_stock());
        values.put(KEY_DISCOUNT, product.getDiscount());
        values.put(KEY_DISCOUNT_TYPE, product.getDiscount_type());
        values.put(KEY_TAX, product.getTax());
        values.put(KEY_TAX_TYPE, product.getTax_type());
        values.put(KEY_CATEGORY, product.getCategory());
        values.put(KEY_UNIT, product.getUnit());
        values.put(KEY_IMAGE, product.getProductImg());
        // The sync and delete flags are stored as given; getAllLocalProduct and getAllProductList
        // filter on these two columns.
        values.put(KEY_IS_SYNCED, product.getIs_synced());
        values.put(KEY_IS_DELETED, product.getIs_deleted());

        // Inserting Row
        db.insert(TABLE_PRODUCT, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Insert-or-update keyed on the product id: a lookup query decides which path to take, and the
     * same ContentValues, id included, serve both paths.
     */
    public void addOrUpdateProduct(ProductDTO product) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, product.getId());
        values.put(KEY_PRODUCT_NAME, product.getTitle());
        values.put(KEY_DESCRIPTION, product.getDescription());
        values.put(KEY_SELLING_PRICE, product.getSale_price());
        values.put(KEY_PURCHASE_PRICE, product.getPurchase_price());
        values.put(KEY_SHIPPING_COST, product.getShipping_cost());
        values.put(KEY_STOCK, product.getCurrent_stock());
        values.put(KEY_DISCOUNT, product.getDiscount());
        values.put(KEY_DISCOUNT_TYPE, product.getDiscount_type());
        values.put(KEY_TAX, product.getTax());
        values.put(KEY_TAX_TYPE, product.getTax_type());
        values.put(KEY_CATEGORY, product.getCategory());
        values.put(KEY_UNIT, product.getUnit());
        values.put(KEY_IMAGE, product.getProductImg());
        values.put(KEY_IS_SYNCED, product.getIs_synced());
        values.put(KEY_IS_DELETED, product.getIs_deleted());

        // Inserting or update Row
        String selectQuery = "select * from " + TABLE_PRODUCT + " where id = ?";
        // getReadableDatabase and getWritableDatabase return the same cached connection when the
        // database is writable, so the lookup and the write run on one connection.
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(product.getId())});
        SQLiteDatabase db = this.getWritableDatabase();

        // A row count above zero means the id is already stored. update then overwrites only the
        // columns put above and leaves buy limit and favourite as they were.
        if (cursor != null && cursor.getCount() > 0) {
            //update
            db.update(TABLE_PRODUCT, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(product.getId())});
        } else {
            //Insert
            db.insert(TABLE_PRODUCT, null, values);
        }

        // The cursor is closed first, then the shared connection, which the next get call reopens.
        cursor.close();
        db.close(); // Closing database connection
    }

    //update product
    public void updateProduct(ProductDTO product) {
        // This only updates: an id with no row changes nothing and adds nothing. Unlike
        // addOrUpdateProduct, it leaves the connection open.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Putting the id sets the key to the value it already has, since the where clause matches
        // that same id.
        values.put(KEY_ID, product.getId());
        values.put(KEY_PRODUCT_NAME, product.getTitle());
        values.put(KEY_DESCRIPTION, product.getDescription());
        values.put(KEY_SELLING_PRICE, product.getSale_price());
        values.put(KEY_PURCHASE_PRICE, product.getPurchase_price());
        values.put(KEY_SHIPPING_COST, product.getShipping_cost());
        values.put(KEY_STOCK, product.getCurrent_stock());
        values.put(KEY_DISCOUNT, product.getDiscount());
        values.put(KEY_DISCOUNT_TYPE, product.getDiscount_type());
        values.put(KEY_TAX, product.getTax());
        values.put(KEY_TAX_TYPE, product.getTax_type());
        values.put(KEY_CATEGORY, product.getCategory());
        values.put(KEY_UNIT, product.getUnit());
        values.put(KEY_IMAGE, product.getProductImg());
        values.put(KEY_IS_SYNCED, product.getIs_synced());
        values.put(KEY_IS_DELETED, product.getIs_deleted());


        // Updating row
        db.update(TABLE_PRODUCT, values, KEY_ID + " = ?",
                new String[]{String.valueOf(product.getId())});

    }

    /**
     * Looks up one product row by id and copies its columns into a new DTO. Only the first row is
     * read, and the primary key allows no more.
     */
    public ProductDTO getProduct(String id) {
        //Open connection to read Data
        String selectQuery = "select * from " + TABLE_PRODUCT + " where id = ?";
        Log.d(TAG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        // The id is bound as text. SQLite applies numeric affinity when comparing it with the
        // integer key, so "12" matches key 12.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        // Unit and image are not copied, so the returned product keeps the DTO defaults for them.
        // An id with no row gives a blank product.
        ProductDTO product = new ProductDTO();
        if (cursor != null && cursor.moveToFirst()) {
            product.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
            product.setTitle(cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_NAME)));
            product.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
            product.setSale_price(cursor.getString(cursor.getColumnIndex(KEY_SELLING_PRICE)));
            product.setPurchase_price(cursor.getString(cursor.getColumnIndex(KEY_PURCHASE_PRICE)));
            product.setShipping_cost(cursor.getString(cursor.getColumnIndex(KEY_SHIPPING_COST)));
            product.setCurrent_stock(cursor.getInt(cursor.getColumnIndex(KEY_STOCK)));
            product.setDiscount(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT)));
            product.setDiscount_type(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT_TYPE)));
            product.setTax(cursor.getDouble(cursor.getColumnIndex(KEY_TAX)));
            product.setTax_type(cursor.getString(cursor.getColumnIndex(KEY_TAX_TYPE)));
            product.setCategory(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY)));
            product.setIs_synced(cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNCED)));
            product.setIs_deleted(cursor.getInt(cursor.getColumnIndex(KEY_IS_DELETED)));

        }
        // The cursor is closed on both the found and the blank path; the connection stays open.
        cursor.close();

        return product;

    }

    // Get All products
    public ArrayList<ProductDTO> getAllProduct() {
        // Returns every product row, rows flagged as deleted included, highest id first.
        ArrayList<ProductDTO> productList = new ArrayList<>();
        // Select All Query
        String selectQuery = "select * from " + TABLE_PRODUCT + " ORDER BY id DESC";
        Log.d(TAG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ProductDTO product = new ProductDTO();
                product.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                product.setTitle(cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_NAME)));
                product.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                product.setSale_price(cursor.getString(cursor.getColumnIndex(KEY_SELLING_PRICE)));
                product.setPurchase_price(cursor.getString(cursor.getColumnIndex(KEY_PURCHASE_PRICE)));
                product.setShipping_cost(cursor.getString(cursor.getColumnIndex(KEY_SHIPPING_COST)));
                product.setCurrent_stock(cursor.getInt(cursor.getColumnIndex(KEY_STOCK)));
                product.setDiscount(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT)));
                product.setDiscount_type(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT_TYPE)));
                product.setTax(cursor.getDouble(cursor.getColumnIndex(KEY_TAX)));
                product.setTax_type(cursor.getString(cursor.getColumnIndex(KEY_TAX_TYPE)));
                product.setCategory(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY)));
                // Unlike getProduct and getAllProductList, this reader copies unit and image.
                product.setUnit(cursor.getString(cursor.getColumnIndex(KEY_UNIT)));
                product.setProductImg(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
                product.setIs_synced(cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNCED)));
                product.setIs_deleted(cursor.getInt(cursor.getColumnIndex(KEY_IS_DELETED)));

                // Adding product to list
                productList.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return productList;
    }

    // Get All products not marked as deleted
    public ArrayList<ProductDTO> getAllProductList() {
        // This is the same mapping as getAllProduct, but only for rows with is_deleted equal to 0.
        // A NULL flag fails the = 0 test, so such rows are left out too. Unit and image are not
        // copied here.
        ArrayList<ProductDTO> productList = new ArrayList<>();
        // Select All Query
        String selectQuery = "select * from " + TABLE_PRODUCT + " where is_deleted = 0 ORDER BY id DESC";
        Log.d(TAG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ProductDTO product = new ProductDTO();
                product.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                product.setTitle(cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_NAME)));
                product.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                product.setSale_price(cursor.getString(cursor.getColumnIndex(KEY_SELLING_PRICE)));
                product.setPurchase_price(cursor.getString(cursor.getColumnIndex(KEY_PURCHASE_PRICE)));
                product.setShipping_cost(cursor.getString(cursor.getColumnIndex(KEY_SHIPPING_COST)));
                product.setCurrent_stock(cursor.getInt(cursor.getColumnIndex(KEY_STOCK)));
                product.setDiscount(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT)));
                product.setDiscount_type(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT_TYPE)));
                product.setTax(cursor.getDouble(cursor.getColumnIndex(KEY_TAX)));
                product.setTax_type(cursor.getString(cursor.getColumnIndex(KEY_TAX_TYPE)));
                product.setCategory(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY)));
                product.setIs_synced(cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNCED)));
                product.setIs_deleted(cursor.getInt(cursor.getColumnIndex(KEY_IS_DELETED)));

                // Adding product to list
                productList.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productList;
    }

    // Get All local products
    public ArrayList<ProductDTO> getAllLocalProduct() {
        // Returns products whose is_synced flag is 0, highest id first, with unit and image
        // copied. Rows with a NULL flag are not returned.
        ArrayList<ProductDTO> productList = new ArrayList<>();
        // Select All Query
        String selectQuery = "select  * from " + TABLE_PRODUCT + " where is_synced = 0 ORDER BY id DESC";
        Log.d(TAG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ProductDTO product = new ProductDTO();
                product.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                product.setTitle(cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_NAME)));
                product.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                product.setSale_price(cursor.getString(cursor.getColumnIndex(KEY_SELLING_PRICE)));
                product.setPurchase_price(cursor.getString(cursor.getColumnIndex(KEY_PURCHASE_PRICE)));
                product.setShipping_cost(cursor.getString(cursor.getColumnIndex(KEY_SHIPPING_COST)));
                product.setCurrent_stock(cursor.getInt(cursor.getColumnIndex(KEY_STOCK)));
                product.setDiscount(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT)));
                product.setDiscount_type(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT_TYPE)));
                product.setTax(cursor.getDouble(cursor.getColumnIndex(KEY_TAX)));
                product.setTax_type(cursor.getString(cursor.getColumnIndex(KEY_TAX_TYPE)));
                product.setCategory(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY)));
                product.setUnit(cursor.getString(cursor.getColumnIndex(KEY_UNIT)));
                product.setProductImg(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
                product.setIs_synced(cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNCED)));
                product.setIs_deleted(cursor.getInt(cursor.getColumnIndex(KEY_IS_DELETED)));

                // Adding product to list
                productList.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return productList;
    }

    /**
     * Removes the row outright by id rather than setting is_deleted; an unknown id removes
     * nothing, and the connection stays open.
     */
    public void deleteProduct(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PRODUCT, KEY_ID + " = ?",
                new String[]{id});
    }

    // Getting products Count
    public int getProductCount() {
        // Counts rows by fetching them all and reading the cursor size. Rows flagged as deleted
        // are counted too.
        String countQuery = "select * from " + TABLE_PRODUCT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    // Adding item to cart
    public void addToCart(ProductDTO product) {
        // A quantity of 0 is set to 1 on the DTO passed in. For example, adding a product with
        // quantity 0 stores 1. Adding it again with quantity 3 stores 3, because the update
        // replaces the value rather than adding to it.
        if (product.getQuantity() == 0)
            product.setQuantity(1);

        // Coupon columns are not put, so an update keeps any coupon already on the cart row and an
        // insert leaves them NULL.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, product.getId());
        values.put(KEY_PRODUCT_NAME, product.getTitle());
        values.put(KEY_DESCRIPTION, product.getDescription());
        values.put(KEY_SELLING_PRICE, product.getSale_price());
        values.put(KEY_PURCHASE_PRICE, product.getPurchase_price());
        values.put(KEY_SHIPPING_COST, product.getShipping_cost());
        values.put(KEY_STOCK, product.getCurrent_stock());
        // After the check above, a 0 has become 1; other values, negative ones included, are
        // stored unchanged.
        values.put(KEY_QUANTITY, product.getQuantity());
        values.put(KEY_DISCOUNT, product.getDiscount());
        values.put(KEY_DISCOUNT_TYPE, product.getDiscount_type());
        values.put(KEY_TAX, product.getTax());
        values.put(KEY_TAX_TYPE, product.getTax_type());
        values.put(KEY_CATEGORY, product.getCategory());
        values.put(KEY_UNIT, product.getUnit());
        values.put(KEY_IMAGE, product.getProductImg());
        values.put(KEY_BUY_LIMIT, product.getBuy_limit());
        values.put(KEY_IS_SYNCED, product.getIs_synced());
        values.put(KEY_IS_DELETED, product.getIs_deleted());

        // Inserting or update Row
        String selectQuery = "select * from " + TABLE_CART + " where id = ?";
        // The lookup by id decides between update and insert, on the same shared connection as the
        // write.
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(product.getId())});
        SQLiteDatabase db = this.getWritableDatabase();

        if (cursor != null && cursor.getCount() > 0) {
            //update
            db.update(TABLE_CART, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(product.getId())});
        } else {
            //Insert
            db.insert(TABLE_CART, null, values);
        }

        cursor.close();
        db.close(); // Closing database connection


    }

    //update cart
    public void updateCart(ProductDTO product) {
        // This only updates, writing every cart column including the coupon fields; an id not in
        // the cart changes nothing.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, product.getId());
        values.put(KEY_PRODUCT_NAME, product.getTitle());
        values.put(KEY_DESCRIPTION, product.getDescription());
        values.put(KEY_SELLING_PRICE, product.getSale_price());
        values.put(KEY_PURCHASE_PRICE, product.getPurchase_price());
        values.put(KEY_SHIPPING_COST, product.getShipping_cost());
        values.put(KEY_STOCK, product.getCurrent_stock());
        values.put(KEY_QUANTITY, product.getQuantity());
        values.put(KEY_DISCOUNT, product.getDiscount());
        values.put(KEY_DISCOUNT_TYPE, product.getDiscount_type());
        values.put(KEY_TAX, product.getTax());
        values.put(KEY_TAX_TYPE, product.getTax_type());
        values.put(KEY_CATEGORY, product.getCategory());
        values.put(KEY_UNIT, product.getUnit());
        values.put(KEY_IMAGE, product.getProductImg());
        // updateCart is the only cart writer that puts the coupon id and amount.
        values.put(KEY_COUPON_ID, product.getCoupon_id());
        values.put(KEY_COUPON_AMT, product.getCouponAmount());
        values.put(KEY_BUY_LIMIT, product.getBuy_limit());
        values.put(KEY_IS_SYNCED, product.getIs_synced());
        values.put(KEY_IS_DELETED, product.getIs_deleted());

        // Updating row
        db.update(TABLE_CART, values, KEY_ID + " = ?",
                new String[]{String.valueOf(product.getId())});

        db.close(); // Closing database connection

    }

    //update cart product quantity
    public void updateCartQuantity(ProductDTO product) {
        // This is the same insert-or-update as addToCart, but without the 0-to-1 quantity step and
        // without the sync flags and coupon. An update leaves those columns as they were, and an
        // insert leaves them NULL. A quantity of 0 is stored as given.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, product.getId());
        values.put(KEY_PRODUCT_NAME, product.getTitle());
        values.put(KEY_DESCRIPTION, product.getDescription());
        values.put(KEY_SELLING_PRICE, product.getSale_price());
        values.put(KEY_PURCHASE_PRICE, product.getPurchase_price());
        values.put(KEY_SHIPPING_COST, product.getShipping_cost());
        values.put(KEY_STOCK, product.getCurrent_stock());
        values.put(KEY_QUANTITY, product.getQuantity());
        values.put(KEY_DISCOUNT, product.getDiscount());
        values.put(KEY_DISCOUNT_TYPE, product.getDiscount_type());
        values.put(KEY_TAX, product.getTax());
        values.put(KEY_TAX_TYPE, product.getTax_type());
        values.put(KEY_CATEGORY, product.getCategory());
        values.put(KEY_UNIT, product.getUnit());
        values.put(KEY_IMAGE, product.getProductImg());
        values.put(KEY_BUY_LIMIT, product.getBuy_limit());

        // Inserting or update Row
        String selectQuery = "select * from " + TABLE_CART + " where id = ?";
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(product.getId())});
        SQLiteDatabase db = this.getWritableDatabase();

        // A row count above zero selects update, which changes only the columns put above.
        if (cursor != null && cursor.getCount() > 0) {
            //update
            db.update(TABLE_CART, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(product.getId())});
        } else {
            //insert
            db.insert(TABLE_CART, null, values);
        }

        cursor.close();
        db.close(); // Closing database connection

    }

    //get selected cart items
    public ArrayList<ProductDTO> getSelectedCartItem(String id) {
        // Wraps a single cart lookup by id in a list. Every cart column except buy limit is copied
        // into the DTO.
        ArrayList<ProductDTO> productList = new ArrayList<>();
        //Open connection to read Data
        String selectQuery = "select * from " + TABLE_CART + " where id = ?";
        Log.d(TAG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        ProductDTO product = new ProductDTO();
        if (cursor != null && cursor.moveToFirst()) {

            product.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
            product.setTitle(cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_NAME)));
            product.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
            product.setSale_price(cursor.getString(cursor.getColumnIndex(KEY_SELLING_PRICE)));
            product.setPurchase_price(cursor.getString(cursor.getColumnIndex(KEY_PURCHASE_PRICE)));
            product.setShipping_cost(cursor.getString(cursor.getColumnIndex(KEY_SHIPPING_COST)));
            product.setCurrent_stock(cursor.getInt(cursor.getColumnIndex(KEY_STOCK)));
            product.setQuantity(cursor.getInt(cursor.getColumnIndex(KEY_QUANTITY)));
            product.setDiscount(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT)));
            product.setDiscount_type(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT_TYPE)));
            product.setTax(cursor.getDouble(cursor.getColumnIndex(KEY_TAX)));
            product.setTax_type(cursor.getString(cursor.getColumnIndex(KEY_TAX_TYPE)));
            product.setCategory(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY)));
            product.setUnit(cursor.getString(cursor.getColumnIndex(KEY_UNIT)));
            product.setProductImg(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
            product.setCoupon_id(cursor.getString(cursor.getColumnIndex(KEY_COUPON_ID)));
            product.setCouponAmount(cursor.getDouble(cursor.getColumnIndex(KEY_COUPON_AMT)));
            product.setIs_synced(cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNCED)));
            product.setIs_deleted(cursor.getInt(cursor.getColumnIndex(KEY_IS_DELETED)));

        }

        // Whenever this method returns, the list holds exactly one product, a blank one when the id
        // has no cart row.
        productList.add(product);

        cursor.close();

        return productList;

    }

    /**
     * Quantity, unit, image and buy limit are not read here; they keep the DTO defaults.
     * getAllCartItems reads every cart column. An id not in the cart gives a blank product.
     */
    public ProductDTO getCartProduct(String id) {
        //Open connection to read Data
        String selectQuery = "select * from " + TABLE_CART + " where id = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        ProductDTO product = new ProductDTO();
        // Only the first matching row is read; the id key allows at most one.
        if (cursor != null && cursor.moveToFirst()) {

            product.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
            product.setTitle(cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_NAME)));
            product.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
            product.setSale_price(cursor.getString(cursor.getColumnIndex(KEY_SELLING_PRICE)));
            product.setPurchase_price(cursor.getString(cursor.getColumnIndex(KEY_PURCHASE_PRICE)));
            product.setShipping_cost(cursor.getString(cursor.getColumnIndex(KEY_SHIPPING_COST)));
            product.setCurrent_stock(cursor.getInt(cursor.getColumnIndex(KEY_STOCK)));
            product.setDiscount(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT)));
            product.setDiscount_type(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT_TYPE)));
            product.setTax(cursor.getDouble(cursor.getColumnIndex(KEY_TAX)));
            product.setTax_type(cursor.getString(cursor.getColumnIndex(KEY_TAX_TYPE)));
            product.setCategory(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY)));
            product.setCoupon_id(cursor.getString(cursor.getColumnIndex(KEY_COUPON_ID)));
            product.setCouponAmount(cursor.getDouble(cursor.getColumnIndex(KEY_COUPON_AMT)));
            product.setIs_synced(cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNCED)));
            product.setIs_deleted(cursor.getInt(cursor.getColumnIndex(KEY_IS_DELETED)));

        }
        cursor.close();

        return product;

    }

    // Get cart items
    public ArrayList<ProductDTO> getAllCartItems() {
        // Returns all cart rows, highest id first, with every cart column copied, including
        // quantity, buy limit and coupon.
        ArrayList<ProductDTO> productList = new ArrayList<>();
        // Select All Query
        String selectQuery = "select * from " + TABLE_CART + " order by id desc";
        Log.d(TAG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ProductDTO product = new ProductDTO();
                product.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                product.setTitle(cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_NAME)));
                product.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                product.setSale_price(cursor.getString(cursor.getColumnIndex(KEY_SELLING_PRICE)));
                product.setPurchase_price(cursor.getString(cursor.getColumnIndex(KEY_PURCHASE_PRICE)));
                product.setShipping_cost(cursor.getString(cursor.getColumnIndex(KEY_SHIPPING_COST)));
                product.setCurrent_stock(cursor.getInt(cursor.getColumnIndex(KEY_STOCK)));
                product.setQuantity(cursor.getInt(cursor.getColumnIndex(KEY_QUANTITY)));
                product.setDiscount(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT)));
                product.setDiscount_type(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT_TYPE)));
                product.setTax(cursor.getDouble(cursor.getColumnIndex(KEY_TAX)));
                product.setTax_type(cursor.getString(cursor.getColumnIndex(KEY_TAX_TYPE)));
                product.setCategory(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY)));
                product.setUnit(cursor.getString(cursor.getColumnIndex(KEY_UNIT)));
                product.setProductImg(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
                product.setCoupon_id(cursor.getString(cursor.getColumnIndex(KEY_COUPON_ID)));
                product.setCouponAmount(cursor.getDouble(cursor.getColumnIndex(KEY_COUPON_AMT)));
                product.setBuy_limit(cursor.getInt(cursor.getColumnIndex(KEY_BUY_LIMIT)));
                product.setIs_synced(cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNCED)));
                product.setIs_deleted(cursor.getInt(cursor.getColumnIndex(KEY_IS_DELETED)));

                // Adding product to list
                productList.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productList;
    }

    //Check is product exist in cart or not
    public boolean isProductInCart(String product_id) {
        // Tests presence by row count; the id key means the count is 0 or 1.
        String selectQuery = "select * from " + TABLE_CART + " where id = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(product_id)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /*get quantity of selected product*/
    public int getProductQty(String product_id) {

        // Returns the stored quantity of the cart row for this id, or 0 when the product is not in
        // the cart. A missing row and a stored 0 give the same result.
        String selectQuery = "select * from " + TABLE_CART + " where id = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(product_id)});
        if (cursor != null && cursor.moveToFirst()) {
            // Reads only the quantity column of the first matching row, and closes the cursor
            // before returning it.
            int qty = cursor.getInt(cursor.getColumnIndex(KEY_QUANTITY));
            cursor.close();
            return qty;
        }

        cursor.close();

        return 0;
    }

    // Deleting cart item
    public void removeFromCart(String productID) {
        // Deletes the cart row for this id; an id not in the cart deletes nothing. The connection
        // stays open.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CART, KEY_ID + " = ?",
                new String[]{productID});
    }

    // Getting cart Count
    public int getCartCount() {
        // The ORDER BY has no effect on the result, which is just the number of cart rows.
        String countQuery = "select * from " + TABLE_CART + " ORDER BY id DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // Logs the same count that is returned.
        Log.d(TAG, "FriendExists, count=" + cursor.getCount());
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    // Adding item to wish list
    public void addToWishList(ProductDTO product) {
        // Plain insert of the product columns and buy limit. Adding a product already on the wish
        // list is rejected by the key, and the first row is kept.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, product.getId());
        values.put(KEY_PRODUCT_NAME, product.getTitle());
        values.put(KEY_DESCRIPTION, product.getDescription());
        values.put(KEY_SELLING_PRICE, product.getSale_price());
        values.put(KEY_PURCHASE_PRICE, product.getPurchase_price());
        values.put(KEY_SHIPPING_COST, product.getShipping_cost());
        values.put(KEY_STOCK, product.getCurrent_stock());
        values.put(KEY_DISCOUNT, product.getDiscount());
        values.put(KEY_DISCOUNT_TYPE, product.getDiscount_type());
        values.put(KEY_TAX, product.getTax());
        values.put(KEY_TAX_TYPE, product.getTax_type());
        values.put(KEY_CATEGORY, product.getCategory());
        values.put(KEY_UNIT, product.getUnit());
        values.put(KEY_IMAGE, product.getProductImg());
        values.put(KEY_BUY_LIMIT, product.getBuy_limit());
        values.put(KEY_IS_SYNCED, product.getIs_synced());
        values.put(KEY_IS_DELETED, product.getIs_deleted());

        // Inserting Row
        db.insert(TABLE_WISH_LIST, null, values);
        db.close(); // Closing database connection
    }

    // Get wish list items
    public ArrayList<ProductDTO> getAllWishListItems() {
        // Returns all wish-list rows, highest id first, with unit, image and buy limit copied.
        ArrayList<ProductDTO> productList = new ArrayList<>();
        // Select All Query
        String selectQuery = "select * from " + TABLE_WISH_LIST + " ORDER BY id DESC";
        Log.d(TAG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ProductDTO product = new ProductDTO();
                product.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                product.setTitle(cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_NAME)));
                product.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                product.setSale_price(cursor.getString(cursor.getColumnIndex(KEY_SELLING_PRICE)));
                product.setPurchase_price(cursor.getString(cursor.getColumnIndex(KEY_PURCHASE_PRICE)));
                product.setShipping_cost(cursor.getString(cursor.getColumnIndex(KEY_SHIPPING_COST)));
                product.setCurrent_stock(cursor.getInt(cursor.getColumnIndex(KEY_STOCK)));
                product.setDiscount(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT)));
                product.setDiscount_type(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT_TYPE)));
                product.setTax(cursor.getDouble(cursor.getColumnIndex(KEY_TAX)));
                product.setTax_type(cursor.getString(cursor.getColumnIndex(KEY_TAX_TYPE)));
                product.setCategory(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY)));
                product.setUnit(cursor.getString(cursor.getColumnIndex(KEY_UNIT)));
                product.setProductImg(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
                product.setBuy_limit(cursor.getInt(cursor.getColumnIndex(KEY_BUY_LIMIT)));
                product.setIs_synced(cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNCED)));
                product.setIs_deleted(cursor.getInt(cursor.getColumnIndex(KEY_IS_DELETED)));

                // Adding product to list
                productList.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productList;
    }




    // Deleting wish list item
    public void removeFromWishList(String productID) {
        // Deletes by id; no row for the id means nothing is removed, and the connection stays
        // open.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_WISH_LIST, KEY_ID + " = ?",
                new String[]{productID});
    }



    // Delete the whole database
    public void deleteDatabase() {
        // Removes the database file named above through the Context, taking all five tables with
        // it.
        context.deleteDatabase(DATABASE_NAME);
    }

    // Delete all rows of a table
    public void deleteTable(String table_name) {
        // A null where clause deletes every row but keeps the table. The name goes into the
        // statement as given, so it must name one of the five tables, and outside callers have
        // public constants for four of them.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table_name, null, null);
    }

    //open sqlite database
    public void openDB() {
        // getReadableDatabase opens the connection when none is cached, creating or upgrading the
        // file first if needed. onOpen is called only when the handle it returns reports itself
        // closed.
        SQLiteDatabase db = this.getReadableDatabase();

        if (db != null && !db.isOpen())
            onOpen(db);
    }

    //close sqlite database
    public void closeDB() {
        // Asking for the readable connection first means a closed database is opened before being
        // closed. After this, the next get call reopens it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Formats the current time as day-month-year with a 24-hour clock, using the device's default
     * locale for digits and symbols.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

}
