// Stands in for the shop's server, which cannot be reached here: a small working server that
// answers the app's calls from the seed stubs/shop/shop.json and keeps carts, wish lists, orders,
// addresses and passwords in memory. Mail and SMS it would send go to the outbox.
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ShopServer {
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final List<String> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    // The seed, kept as JSON objects that the calls change in place.
    private final List<JSONObject> banners, mainCategories, products, users, coupons, addresses, orders, notifications;

    // user id -> product id -> quantity
    private final Map<String, Map<String, Integer>> carts = new HashMap<>();
    // user id -> coupon code kept on the cart
    private final Map<String, String> cartCoupons = new HashMap<>();
    // user id -> favourite product ids
    private final Map<String, Set<String>> wishLists = new HashMap<>();
    // phone -> reset code
    private final Map<String, String> resetCodes = new HashMap<>();
    private int nextSaleId, nextAddressId;

    // "host:port" of the request being answered, for picture URLs.
    private String host;

    private ShopServer(int port) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop/shop.json")), StandardCharsets.UTF_8));
        banners = list(seed, "banners");
        mainCategories = list(seed, "main_categories");
        products = list(seed, "products");
        users = list(seed, "users");
        coupons = list(seed, "coupons");
        addresses = list(seed, "addresses");
        orders = list(seed, "orders");
        notifications = list(seed, "notifications");
        for (JSONObject user : users) {
            Set<String> ids = new LinkedHashSet<>();
            JSONArray wish = user.optJSONArray("wishlist");
            for (int i = 0; wish != null && i < wish.length(); i++) {
                ids.add(wish.getString(i));
            }
            wishLists.put(user.getString("user_id"), ids);
        }
        for (JSONObject order : orders) {
            nextSaleId = Math.max(nextSaleId, Integer.parseInt(order.getString("sale_id")) + 1);
        }
        for (JSONObject address : addresses) {
            nextAddressId = Math.max(nextAddressId, Integer.parseInt(address.getString("id")) + 1);
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port), loaded from the seed in the working directory. */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed stubs/shop/shop.json", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The mail and SMS sent so far, one line each, oldest first. */
    public List<String> outbox() {
        synchronized (this) {
            return new ArrayList<>(outbox);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                File file = new File("stubs/shop/img", path.substring(5));
                if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            String call = path.substring(path.lastIndexOf('/') + 1);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject out;
            synchronized (this) {
                String hostHeader = exchange.getRequestHeaders().getFirst("Host");
                host = hostHeader != null ? hostHeader : "127.0.0.1:" + server.getAddress().getPort();
                out = call(call, in);
            }
            send(exchange, out == null ? 404 : 200, "application/json; charset=utf-8",
                    (out == null ? fail("Unknown call " + call) : out).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject call(String call, JSONObject in) throws JSONException {
        switch (call) {
            case "dashboard": return dashboard(in);
            case "getProductList": return getProductList(in);
            case "search": return search(in);
            case "getProductDetail": return getProductDetail(in);
            case "cart": return cart(in);
            case "removeCart": return removeCart(in);
            case "getCartList": return getCartList(in);
            case "checkCouponCode": return checkCouponCode(in);
            case "addtoWishList": return addtoWishList(in);
            case "placeOrder": return placeOrder(in);
            case "orderHistory": return orderHistory(in);
            case "cancelOrder": return cancelOrder(in);
            case "emailInvoice": return emailInvoice(in);
            case "returnOrder": return returnOrder(in);
            case "login": return login(in);
            case "forgetpassword": return forgetpassword(in);
            case "resetPassword": return resetPassword(in);
            case "update_password": return updatePassword(in);
            case "updateProfile": return updateProfile(in);
            case "getAddress": return getAddress(in);
            case "saveAddress": return saveAddress(in);
            case "deleteAddress": return deleteAddress(in);
            case "getNotification": return getNotification(in);
            default: return null;
        }
    }

    // ---- catalogue ----

    private JSONObject dashboard(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        JSONArray mainBanners = new JSONArray();
        for (JSONObject banner : banners) {
            mainBanners.put(new JSONObject()
                    .put("banner_id", banner.getString("banner_id"))
                    .put("page", banner.getString("page"))
                    .put("bannerImg", img(banner.getString("image"))));
        }
        JSONArray category = new JSONArray();
        JSONArray maincategory = new JSONArray();
        for (JSONObject main : mainCategories) {
            JSONArray subs = new JSONArray();
            JSONArray seedSubs = main.getJSONArray("category");
            for (int i = 0; i < seedSubs.length(); i++) {
                JSONObject sub = seedSubs.getJSONObject(i);
                subs.put(new JSONObject()
                        .put("category_id", sub.getString("category_id"))
                        .put("category_name", sub.getString("category_name"))
                        .put("main_category", main.getString("main_category_id"))
                        .put("categoryImg", img(sub.getString("image")))
                        .put("discount", sub.getString("discount")));
            }
            category.put(new JSONObject()
                    .put("main_category_id", main.getString("main_category_id"))
                    .put("main_category_name", main.getString("main_category_name"))
                    .put("discount", main.getString("discount"))
                    .put("MaincategoryImg", img(main.getString("image")))
                    .put("Categorybanners", img(main.getString("banner")))
                    .put("category", subs));

            JSONArray rows = new JSONArray();
            JSONArray featured = main.getJSONArray("featured");
            for (int i = 0; i < featured.length(); i++) {
                rows.put(row(product(featured.getString(i)), user, true));
            }
            maincategory.put(new JSONObject()
                    .put("main_category_id", main.getString("main_category_id"))
                    .put("main_category_name", main.getString("main_category_name"))
                    .put("MaincategoryImg", img(main.getString("image")))
                    .put("Categorybanners", img(main.getString("banner")))
                    .put("product", rows));
        }
        return ok("Dashboard").put("result", new JSONObject()
                .put("mainBanners", mainBanners)
                .put("category", category)
                .put("maincategory", maincategory));
    }

    // An empty maincategoryId lists the products on offer; a category_id that is not a
    // subcategory of the main category means the whole main category.
    private JSONObject getProductList(JSONObject in) throws JSONException {
        String mainId = text(in, "maincategoryId");
        String categoryId = text(in, "category_id");
        List<JSONObject> hits = new ArrayList<>();
        if (mainId.isEmpty()) {
            for (JSONObject p : products) {
                if (!p.getString("discount").equals("0")) hits.add(p);
            }
        } else {
            JSONObject main = mainCategory(mainId);
            if (main == null) return fail("No product found");
            Set<String> subIds = new LinkedHashSet<>();
            JSONArray subs = main.getJSONArray("category");
            for (int i = 0; i < subs.length(); i++) {
                subIds.add(subs.getJSONObject(i).getString("category_id"));
            }
            for (JSONObject p : products) {
                String category = p.getString("category");
                if (subIds.contains(categoryId) ? category.equals(categoryId) : subIds.contains(category)) {
                    hits.add(p);
                }
            }
        }
        return page(hits, in, user(in), false);
    }

    private JSONObject search(JSONObject in) throws JSONException {
        String key = text(in, "searchKey").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : products) {
            if (!key.isEmpty() && p.getString("title").toLowerCase(Locale.ROOT).contains(key)) hits.add(p);
        }
        return page(hits, in, user(in), true);
    }

    private JSONObject page(List<JSONObject> hits, JSONObject in, JSONObject user, boolean withCategoryName) throws JSONException {
        int page;
        try {
            page = Integer.parseInt(text(in, "page").trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        int from = page * PAGE_SIZE;
        if (hits.isEmpty()) return fail("No product found");
        if (from < 0 || from >= hits.size()) return fail("No more products");
        JSONArray result = new JSONArray();
        for (JSONObject p : hits.subList(from, Math.min(from + PAGE_SIZE, hits.size()))) {
            JSONObject row = row(p, user, true);
            if (withCategoryName) row.put("category_name", categoryName(p.getString("category")));
            result.put(row);
        }
        return ok("Products").put("result", result);
    }

    private JSONObject getProductDetail(JSONObject in) throws JSONException {
        JSONObject p = product(text(in, "product_id"));
        if (p == null) return fail("Product not found");
        JSONObject user = user(in);
        JSONObject row = row(p, user, false);
        JSONArray images = new JSONArray();
        JSONArray files = p.getJSONArray("images");
        for (int i = 0; i < files.length(); i++) {
            images.put(img(files.getString(i)));
        }
        row.put("productImg", images);
        row.put("benefit", p.has("benefit") ? p.getJSONArray("benefit").toString() : "[]");
        row.put("how_to_use", p.has("how_to_use") ? p.getJSONArray("how_to_use").toString() : "[]");
        JSONArray variant = new JSONArray();
        for (JSONObject size : sizes(p)) {
            variant.put(row(size, user, false));
        }
        row.put("variant", variant.length() == 0 ? JSONObject.NULL : variant);
        return ok("Product").put("result", new JSONArray().put(row));
    }

    // ---- cart and wish list ----

    private JSONObject cart(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) return fail("Please log in to add products to your cart");
        JSONObject p = product(text(in, "product_id"));
        if (p == null) return fail("Product not found");
        Map<String, Integer> cart = cartOf(user);
        String id = p.getString("product_id");
        int qty = cart.containsKey(id) ? cart.get(id) : 0;
        if (text(in, "operation").equals("minus")) {
            if (qty == 0) return fail("This product is not in your cart");
            if (qty == 1) cart.remove(id);
            else cart.put(id, qty - 1);
            if (cart.isEmpty()) cartCoupons.remove(user.getString("user_id"));
            return ok("Cart updated");
        }
        if (p.isNull("current_stock") || p.getInt("current_stock") <= 0) {
            return fail(p.getString("title") + " is out of stock");
        }
        if (qty + 1 > p.getInt("current_stock")) {
            return fail("Only " + p.getInt("current_stock") + " units of " + p.getString("title") + " are in stock");
        }
        if (qty + 1 > p.getInt("buy_limit")) {
            return fail("You can buy at most " + p.getInt("buy_limit") + " units of " + p.getString("title"));
        }
        cart.put(id, qty + 1);
        return ok("Product added to cart");
    }

    private JSONObject removeCart(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) return fail("Please log in to change your cart");
        Map<String, Integer> cart = cartOf(user);
        cart.remove(text(in, "product_id"));
        if (cart.isEmpty()) cartCoupons.remove(user.getString("user_id"));
        return ok("Product removed from cart");
    }

    private JSONObject getCartList(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) return fail("Please log in to see your cart");
        Map<String, Integer> cart = cartOf(user);
        if (cart.isEmpty()) return fail("Your cart is empty");
        JSONArray result = new JSONArray();
        for (Map.Entry<String, Integer> line : cart.entrySet()) {
            JSONObject p = product(line.getKey());
            JSONObject row = row(p, user, false);
            row.put("gst", row.remove("tax"));
            row.put("qty", line.getValue());
            result.put(row);
        }
        double total = cartTotal(cart);
        double shipping = cartShipping(cart);
        // grand1 is before the coupon: the app takes coupon_discount off it.
        JSONObject calc = new JSONObject()
                .put("total1", round(total))
                .put("ship1", shipping == 0 ? "Free" : (Object) round(shipping))
                .put("grand1", round(total + shipping))
                .put("coupon_discount", couponDiscount(coupon(cartCoupons.get(user.getString("user_id"))), total));
        return ok("Cart").put("result", result).put("calc", calc);
    }

    private JSONObject checkCouponCode(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) return fail("Please log in to apply a coupon");
        Map<String, Integer> cart = cartOf(user);
        if (cart.isEmpty()) return fail("Your cart is empty");
        JSONObject coupon = coupon(text(in, "coupon_code").trim());
        if (coupon == null) return fail("Invalid coupon code");
        double total = cartTotal(cart);
        if (total < Double.parseDouble(coupon.getString("min_total"))) {
            return fail("This coupon needs a cart total of at least ₹ " + coupon.getString("min_total"));
        }
        cartCoupons.put(user.getString("user_id"), coupon.getString("code"));
        return ok("Coupon applied").put("result", new JSONArray().put(new JSONObject()
                .put("discount", couponDiscount(coupon, total))
                .put("coupon_id", coupon.getString("coupon_id"))
                .put("coupon_code", coupon.getString("code"))));
    }

    private JSONObject addtoWishList(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) return fail("Please log in to keep a wish list");
        JSONObject p = product(text(in, "product_id"));
        if (p == null) return fail("Product not found");
        Set<String> wish = wishLists.get(user.getString("user_id"));
        if (wish.remove(p.getString("product_id"))) return ok("Removed from your wish list");
        wish.add(p.getString("product_id"));
        return ok("Added to your wish list");
    }

    // ---- orders ----

    private JSONObject placeOrder(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) return fail("Please log in to place an order");
        String userId = user.getString("user_id");
        Map<String, Integer> cart = cartOf(user);
        if (cart.isEmpty()) return fail("Your cart is empty");
        JSONObject address = address(text(in, "address_id"));
        if (address == null || !address.getString("user_id").equals(userId)) return fail("Please select a delivery address");
        for (Map.Entry<String, Integer> line : cart.entrySet()) {
            JSONObject p = product(line.getKey());
            if (p.isNull("current_stock") || p.getInt("current_stock") < line.getValue()) {
                return fail(p.getString("title") + " is out of stock");
            }
        }
        String couponId = text(in, "coupon_id");
        JSONObject coupon = couponId.isEmpty() ? coupon(cartCoupons.get(userId)) : couponById(couponId);
        double discount = couponDiscount(coupon, cartTotal(cart));

        JSONArray lines = new JSONArray();
        for (Map.Entry<String, Integer> line : cart.entrySet()) {
            JSONObject p = product(line.getKey());
            int qty = line.getValue();
            double price = finalPrice(p);
            double tax = Double.parseDouble(p.getString("tax"));
            double gst = p.getString("tax_type").equals("percent") ? price * qty * tax / 100 : tax * qty;
            // The whole coupon discount sits on the first line.
            lines.put(new JSONObject()
                    .put("product_id", p.getString("product_id"))
                    .put("name", p.getString("title"))
                    .put("image", p.getJSONArray("images").getString(0))
                    .put("qty", qty)
                    .put("price", money(price))
                    .put("gst_amt", round(gst))
                    .put("coupon_discount", lines.length() == 0 ? discount : 0)
                    .put("return_request", "")
                    .put("result_request_status", 0)
                    .put("pickup_status", ""));
            p.put("current_stock", p.getInt("current_stock") - qty);
        }
        String saleId = String.valueOf(nextSaleId++);
        JSONObject order = new JSONObject()
                .put("sale_id", saleId)
                .put("sale_code", "ORD" + (1000 + Integer.parseInt(saleId)))
                .put("user_id", userId)
                .put("payment_type", in.has("payment_type") ? text(in, "payment_type") : "cash_on_delivery")
                .put("shipping", round(cartShipping(cart)))
                .put("payment_status", "pending")
                .put("sale_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("cancel_request", 0)
                .put("shipping_address", new JSONObject()
                        .put("name", address.getString("name"))
                        .put("street_name", address.getString("building") + ", " + address.getString("locality"))
                        .put("city", address.getString("city"))
                        .put("state", address.getString("state"))
                        .put("pincode", address.getString("pin_code")))
                .put("delivery_status", new JSONArray().put(new JSONObject().put("status", "pending").put("delivery_time", "")))
                .put("product_data", lines);
        orders.add(order);
        cart.clear();
        cartCoupons.remove(userId);
        return ok("Your order has been placed").put("sale_id", saleId).put("sale_code", order.getString("sale_code"));
    }

    // Without sale_id: all the user's orders, newest first.
    private JSONObject orderHistory(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) return fail("Please log in to see your orders");
        String saleId = text(in, "sale_id");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject order : orders) {
            if (order.getString("user_id").equals(user.getString("user_id"))
                    && (saleId.isEmpty() || order.getString("sale_id").equals(saleId))) {
                mine.add(order);
            }
        }
        if (mine.isEmpty()) return fail(saleId.isEmpty() ? "You have no orders yet" : "Order not found");
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.parseInt(b.optString("sale_id")) - Integer.parseInt(a.optString("sale_id"));
            }
        });
        JSONArray info = new JSONArray();
        for (JSONObject order : mine) {
            JSONArray lines = new JSONArray(order.getJSONArray("product_data").toString());
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                line.put("image", img(line.getString("image")));
            }
            info.put(new JSONObject()
                    .put("sale_id", order.getString("sale_id"))
                    .put("sale_code", order.getString("sale_code"))
                    .put("product_data", lines.toString())
                    .put("payment_type", order.getString("payment_type"))
                    .put("shipping", order.get("shipping"))
                    .put("shipping_address", order.isNull("shipping_address") ? JSONObject.NULL : order.getJSONObject("shipping_address").toString())
                    .put("payment_status", order.getString("payment_status"))
                    .put("delivery_status", order.getJSONArray("delivery_status").toString())
                    .put("sale_datetime", order.getString("sale_datetime"))
                    .put("cancel_request", order.getInt("cancel_request")));
        }
        return ok("Orders").put("result", new JSONObject().put("info", info));
    }

    private JSONObject cancelOrder(JSONObject in) throws JSONException {
        JSONObject order = order(user(in), text(in, "sale_id"));
        if (order == null) return fail("Order not found");
        if (order.getInt("cancel_request") == 1) return fail("This order is already cancelled");
        if (status(order).equals("delivered")) return fail("A delivered order cannot be cancelled");
        order.put("cancel_request", 1);
        order.put("cancel_reason", text(in, "return_reason"));
        JSONArray lines = order.getJSONArray("product_data");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject p = product(lines.getJSONObject(i).getString("product_id"));
            if (p != null && !p.isNull("current_stock")) {
                p.put("current_stock", p.getInt("current_stock") + lines.getJSONObject(i).getInt("qty"));
            }
        }
        return ok("Your order has been cancelled");
    }

    private JSONObject emailInvoice(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        JSONObject order = order(user, text(in, "sale_id"));
        if (order == null) return fail("Order not found");
        StringBuilder mail = new StringBuilder("MAIL to " + user.getString("email") + ": Invoice for order " + order.getString("sale_code") + ":");
        double total = order.getDouble("shipping");
        JSONArray lines = order.getJSONArray("product_data");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            double amount = line.getDouble("price") * line.getInt("qty");
            total += amount - line.getDouble("coupon_discount");
            mail.append(i == 0 ? " " : "; ").append(line.getString("name")).append(" x ").append(line.getInt("qty"))
                    .append(" = ₹ ").append(money(amount));
        }
        mail.append("; total ₹ ").append(money(total));
        outbox.add(mail.toString());
        return ok("Invoice has been sent to " + user.getString("email"));
    }

    // Delivered orders only; sets the line's return_request to the reason sent, once per line.
    private JSONObject returnOrder(JSONObject in) throws JSONException {
        JSONObject order = order(user(in), text(in, "sale_id"));
        if (order == null) return fail("Order not found");
        if (order.getInt("cancel_request") == 1) return fail("This order was cancelled");
        if (!status(order).equals("delivered")) return fail("Only delivered orders can be returned");
        JSONArray lines = order.getJSONArray("product_data");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            if (line.getString("product_id").equals(text(in, "product_id"))) {
                if (!line.getString("return_request").isEmpty()) return fail("You have already requested for this product!");
                String type = text(in, "return_type");
                line.put("return_request", type.isEmpty() ? "2" : type);
                line.put("return_reason", text(in, "return_reason"));
                line.put("result_request_status", 0);
                return ok("Your request has been received");
            }
        }
        return fail("This product is not in the order");
    }

    // ---- account ----

    private JSONObject login(JSONObject in) throws JSONException {
        JSONObject user = userByMobile(text(in, "mobile"));
        if (user == null || !user.getString("password").equals(text(in, "password"))) {
            return fail("Invalid mobile number or password");
        }
        return ok("Login successful").put("result", profile(user));
    }

    private JSONObject forgetpassword(JSONObject in) throws JSONException {
        String phone = text(in, "phone");
        if (userByMobile(phone) == null) return fail("This mobile number is not registered");
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        resetCodes.put(phone, code);
        outbox.add("SMS to " + phone + ": your code is " + code);
        return ok("A code has been sent to " + phone);
    }

    private JSONObject resetPassword(JSONObject in) throws JSONException {
        String phone = text(in, "phone");
        String code = resetCodes.get(phone);
        if (code == null || !code.equals(text(in, "otp"))) return fail("Invalid code");
        userByMobile(phone).put("password", text(in, "password"));
        resetCodes.remove(phone);
        return ok("Your password has been reset");
    }

    private JSONObject updatePassword(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) return fail("Please log in to change your password");
        if (!user.getString("password").equals(text(in, "oldpassword"))) return fail("Your old password is wrong");
        user.put("password", text(in, "newpassword"));
        return ok("Password changed successfully");
    }

    private JSONObject updateProfile(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) return fail("Please log in to change your profile");
        for (String key : new String[]{"first_name", "last_name", "email"}) {
            if (in.has(key)) user.put(key, text(in, key));
        }
        return ok("Profile updated").put("result", profile(user));
    }

    private JSONObject getAddress(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) return fail("Please log in to see your addresses");
        JSONArray result = new JSONArray();
        for (JSONObject address : addresses) {
            if (address.getString("user_id").equals(user.getString("user_id"))) result.put(addressRow(address));
        }
        return ok(result.length() == 0 ? "No address saved" : "Addresses").put("result", result);
    }

    private JSONObject saveAddress(JSONObject in) throws JSONException {
        JSONObject user = user(in);
        if (user == null) return fail("Please log in to save an address");
        String id = text(in, "id");
        JSONObject address;
        if (id.isEmpty()) {
            address = new JSONObject().put("id", String.valueOf(nextAddressId++)).put("user_id", user.getString("user_id"));
            addresses.add(address);
        } else {
            address = address(id);
            if (address == null || !address.getString("user_id").equals(user.getString("user_id"))) return fail("Address not found");
        }
        for (String key : ADDRESS_FIELDS) {
            address.put(key, in.has(key) ? text(in, key) : address.optString(key, ""));
        }
        return ok("Address saved").put("result", addressRow(address));
    }

    private JSONObject deleteAddress(JSONObject in) throws JSONException {
        JSONObject address = address(text(in, "id"));
        if (address == null) return fail("Address not found");
        addresses.remove(address);
        return ok("Address deleted");
    }

    private JSONObject getNotification(JSONObject in) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject n : notifications) {
            // An image notification's title is the picture.
            String title = n.getString("notify_type").equals("image") ? img(n.getString("title")) : n.getString("title");
            result.put(new JSONObject()
                    .put("title", title)
                    .put("notify_type", n.getString("notify_type"))
                    .put("created", n.getString("created")));
        }
        return ok("Notifications").put("result", result);
    }

    // ---- rows and look-ups ----

    private static final String[] ADDRESS_FIELDS = {"name", "mobile", "building", "locality", "landmark", "city", "state", "country", "pin_code"};

    /** A product row; variant holds the other sizes (without their own variants), or null. */
    private JSONObject row(JSONObject p, JSONObject user, boolean withVariants) throws JSONException {
        JSONObject row = new JSONObject()
                .put("product_id", p.getString("product_id"))
                .put("title", p.getString("title"))
                .put("description", p.getString("description"))
                .put("final_price", money(finalPrice(p)))
                .put("sale_price", p.getString("sale_price"))
                .put("shipping_cost", p.getString("shipping_cost"))
                .put("current_stock", p.isNull("current_stock") ? JSONObject.NULL : p.get("current_stock"))
                .put("discount", p.getString("discount"))
                .put("discount_type", p.getString("discount_type"))
                .put("tax", p.getString("tax"))
                .put("tax_type", p.getString("tax_type"))
                .put("category", p.getString("category"))
                .put("unit", p.getString("unit"))
                .put("tag", p.getString("tag"))
                .put("productImg", img(p.getJSONArray("images").getString(0)))
                .put("isfavourite", user != null && wishLists.get(user.getString("user_id")).contains(p.getString("product_id")) ? 1 : 0)
                .put("buy_limit", p.getInt("buy_limit"));
        JSONArray variant = new JSONArray();
        if (withVariants) {
            for (JSONObject size : sizes(p)) {
                if (size != p) variant.put(row(size, user, false));
            }
        }
        row.put("variant", variant.length() == 0 ? JSONObject.NULL : variant);
        return row;
    }

    /** Every size of the product's group, itself included; empty when it has no group. */
    private List<JSONObject> sizes(JSONObject p) {
        List<JSONObject> sizes = new ArrayList<>();
        String group = p.optString("group", "");
        if (!group.isEmpty()) {
            for (JSONObject other : products) {
                if (group.equals(other.optString("group", ""))) sizes.add(other);
            }
        }
        return sizes;
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        return new JSONObject()
                .put("user_id", user.getString("user_id"))
                .put("first_name", user.getString("first_name"))
                .put("last_name", user.getString("last_name"))
                .put("mobile", user.getString("mobile"))
                .put("email", user.getString("email"));
    }

    private JSONObject addressRow(JSONObject address) throws JSONException {
        JSONObject row = new JSONObject().put("id", address.getString("id"));
        for (String key : ADDRESS_FIELDS) {
            row.put(key, address.optString(key, ""));
        }
        return row;
    }

    private double finalPrice(JSONObject p) throws JSONException {
        double price = Double.parseDouble(p.getString("sale_price"));
        double discount = Double.parseDouble(p.getString("discount"));
        return round(p.getString("discount_type").equals("percent") ? price * (100 - discount) / 100 : price - discount);
    }

    private double cartTotal(Map<String, Integer> cart) throws JSONException {
        double total = 0;
        for (Map.Entry<String, Integer> line : cart.entrySet()) {
            total += finalPrice(product(line.getKey())) * line.getValue();
        }
        return round(total);
    }

    // Each product's shipping cost, once per line.
    private double cartShipping(Map<String, Integer> cart) throws JSONException {
        double shipping = 0;
        for (String id : cart.keySet()) {
            shipping += Double.parseDouble(product(id).getString("shipping_cost"));
        }
        return round(shipping);
    }

    // Zero without a coupon or under its minimum total.
    private double couponDiscount(JSONObject coupon, double total) throws JSONException {
        if (coupon == null || total < Double.parseDouble(coupon.getString("min_total"))) return 0;
        double value = Double.parseDouble(coupon.getString("discount"));
        return round(coupon.getString("discount_type").equals("percent") ? total * value / 100 : Math.min(value, total));
    }

    private String status(JSONObject order) throws JSONException {
        return order.getJSONArray("delivery_status").getJSONObject(0).getString("status");
    }

    /** The user named by userId (or user_id); null for a guest. */
    private JSONObject user(JSONObject in) throws JSONException {
        String id = in.has("userId") ? text(in, "userId") : text(in, "user_id");
        return find(users, "user_id", id);
    }

    private JSONObject userByMobile(String mobile) throws JSONException {
        return find(users, "mobile", mobile);
    }

    private JSONObject product(String id) throws JSONException {
        return find(products, "product_id", id);
    }

    private JSONObject mainCategory(String id) throws JSONException {
        return find(mainCategories, "main_category_id", id);
    }

    private JSONObject address(String id) throws JSONException {
        return find(addresses, "id", id);
    }

    private JSONObject couponById(String id) throws JSONException {
        JSONObject coupon = find(coupons, "coupon_id", id);
        return coupon != null ? coupon : coupon(id);
    }

    private JSONObject coupon(String code) throws JSONException {
        for (JSONObject coupon : coupons) {
            if (coupon.getString("code").equalsIgnoreCase(code)) return coupon;
        }
        return null;
    }

    private JSONObject order(JSONObject user, String saleId) throws JSONException {
        if (user == null) return null;
        for (JSONObject order : orders) {
            if (order.getString("sale_id").equals(saleId) && order.getString("user_id").equals(user.getString("user_id"))) {
                return order;
            }
        }
        return null;
    }

    private String categoryName(String categoryId) throws JSONException {
        for (JSONObject main : mainCategories) {
            JSONArray subs = main.getJSONArray("category");
            for (int i = 0; i < subs.length(); i++) {
                if (subs.getJSONObject(i).getString("category_id").equals(categoryId)) {
                    return subs.getJSONObject(i).getString("category_name");
                }
            }
        }
        return "";
    }

    private Map<String, Integer> cartOf(JSONObject user) throws JSONException {
        String id = user.getString("user_id");
        if (!carts.containsKey(id)) carts.put(id, new LinkedHashMap<String, Integer>());
        return carts.get(id);
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) throws JSONException {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject item : list) {
            if (value.equals(item.optString(key))) return item;
        }
        return null;
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = seed.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** A request value as text; "" when absent or null. */
    private static String text(JSONObject in, String key) {
        return in.isNull(key) ? "" : in.optString(key, "");
    }

    private String img(String file) {
        return "http://" + host + "/img/" + file;
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", true).put("message", message);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("status", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // 135.0 -> "135", 123.5 -> "123.5"
    private static String money(double value) {
        return BigDecimal.valueOf(round(value)).stripTrailingZeros().toPlainString();
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
