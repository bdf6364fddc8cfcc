/*
 * Tests DatabaseHelper's public calls on Robolectric's application context, opening a new helper
 * before each test. Products come from product, which fixes prices, stock 10 and buy limit 5 and
 * varies only the id and quantity. The tests cover the order in which categories come back, the
 * cart replacing a row on add and counting rows, the empty results for a product with no row, the
 * wish list keeping one row per product, and clearing one table or the whole store.
 */
package com.prinovel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinovel.model.CategoryDTO;
import com.prinovel.model.ProductDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store's public calls. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper db;

    @Before
    public void open() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static ProductDTO product(String id, int quantity) {
        ProductDTO dto = new ProductDTO();
        dto.setId(id);
        dto.setTitle("Product " + id);
        dto.setSale_price("50");
        dto.setPurchase_price("60");
        dto.setDiscount("0");
        dto.setDiscount_type("amount");
        dto.setQuantity(quantity);
        dto.setCurrent_stock(10);
        dto.setBuy_limit(5);
        return dto;
    }

    @Test
    public void categoriesComeBackByMainCategoryInIdOrder() {
        // Main categories are added out of id order but come back from id 1, and the categories of
        // main category 1 come back by id, '0' before '12'.
        db.addMainCategory(new CategoryDTO("2", "Drinks", "d.png", null));
        db.addMainCategory(new CategoryDTO("1", "Grocery", "g.png", null));
        db.addCategory(new CategoryDTO("12", "Rice", "r.png", "1"));
        db.addCategory(new CategoryDTO("0", "All", "g.png", "1"));
        db.addCategory(new CategoryDTO("21", "Juice", "j.png", "2"));

        assertEquals("Grocery", db.getAllMainCategory().get(0).getName());
        assertEquals(2, db.getAllMainCategory().size());
        assertEquals(2, db.getAllCategory("1").size());
        assertEquals("All", db.getAllCategory("1").get(0).getName());
        assertEquals("Rice", db.getAllCategory("1").get(1).getName());
        assertEquals("Juice", db.getAllCategory("2").get(0).getName());
    }

    @Test
    public void cartAddsReplacesCountsAndRemoves() {
        // Adding with quantity 0 stores 1; adding id 7 again replaces its row with quantity 3, and
        // updateCartQuantity may then set 0.
        db.addToCart(product("7", 0));
        assertTrue(db.isProductInCart("7"));
        assertEquals(1, db.getProductQty("7"));

        db.addToCart(product("7", 3));
        assertEquals(3, db.getProductQty("7"));
        db.updateCartQuantity(product("7", 0));
        assertEquals(0, db.getProductQty("7"));

        // The cart now counts two rows, 7 and 9, and getAllCartItems lists 9 first.
        db.addToCart(product("9", 2));
        assertEquals(2, db.getCartCount());
        assertEquals("9", db.getAllCartItems().get(0).getId());

        db.removeFromCart("7");
        assertFalse(db.isProductInCart("7"));
        assertEquals(1, db.getCartCount());
    }

    @Test
    public void aProductWithNoRowReadsAsNone() {
        // A product with no row gives quantity 0 and DTOs whose id is null rather than null
        // objects, and getSelectedCartItem still returns a list with one element.
        assertEquals(0, db.getProductQty("8"));
        assertNull(db.getProduct("8").getId());
        assertNull(db.getCartProduct("8").getId());
        assertNull(db.getSelectedCartItem("8").get(0).getId());
    }

    @Test
    public void wishListKeepsOneRowAProduct() {
        db.addToWishList(product("5", 0));
        // A second add of product 5 leaves a single row for it.
        db.addToWishList(product("5", 0));
        db.addToWishList(product("6", 0));
        assertEquals(2, db.getAllWishListItems().size());
        db.removeFromWishList("5");
        assertEquals("6", db.getAllWishListItems().get(0).getId());
    }

    @Test
    public void clearingEmptiesOneTableOrTheWholeStore() {
        db.addToCart(product("1", 1));
        db.addToWishList(product("2", 0));
        db.addCategory(new CategoryDTO("11", "Oil", "o.png", "1"));

        // deleteTable empties only the category table, so the cart keeps its one row.
        db.deleteTable(DatabaseHelper.TABLE_CATEGORY);
        assertEquals(0, db.getAllCategory("1").size());
        assertEquals(1, db.getCartCount());

        // After deleteDatabase, a new helper finds an empty cart and an empty wish list.
        db.deleteDatabase();
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(0, db.getCartCount());
        assertEquals(0, db.getAllWishListItems().size());
    }
}
