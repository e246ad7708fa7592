/*
 * Stand-in for the app's REST server: the store's products and purchases (APP-MAP 3.5 R1, R2 and
 * 3.2 U28, U29). Products and their images come from the "store" key of seed.json. A purchase
 * adds the product's meets and MegaMeets to the buyer's balance (1000 or more is unlimited), and
 * the buyer gets a push of it; a subscription runs for "subscriptionDays" from its purchase.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class ProductArea implements Area {

    private static final int UNLIMITED = 1000;

    private final Store store;
    private final JsonArray products;
    private final long subscriptionMillis;
    /** user id -> end of the subscription (ms) */
    private final Map<String, Long> subscribedUntil = new HashMap<>();

    ProductArea(Store store) {
        this.store = store;
        JsonObject seed = store.seed.getAsJsonObject("store");
        products = seed.getAsJsonArray("products");
        subscriptionMillis = seed.get("subscriptionDays").getAsLong() * 24 * 60 * 60 * 1000L;
        for (Map.Entry<String, JsonElement> image : seed.getAsJsonObject("images").entrySet()) {
            store.putImage("product/" + image.getKey(), "image/png", Base64.getDecoder().decode(image.getValue().getAsString()));
        }
    }

    @Override
    public void register(Router router) {
        router.get("/api/products", request -> {
            request.user();
            return Reply.json(products.deepCopy());
        });
        router.get("/api/products/{id}/download-image", this::image);
        router.get("/api/users/{me}/check-subscription", this::checkSubscription);
        router.post("/api/users/{me}/buy-from-play-store/{playStoreId}", this::buy);
    }

    private Reply image(Request request) {
        request.user();
        Store.Image image = store.image("product/" + request.path.get("id"));
        return image == null ? Reply.error(404, "No image") : Reply.bytes(image.type, image.bytes);
    }

    private boolean subscribed(JsonObject user) {
        Long until = subscribedUntil.get(Store.id(user));
        return until != null && until > System.currentTimeMillis();
    }

    /** {hasSubscription} */
    private Reply checkSubscription(Request request) {
        JsonObject json = new JsonObject();
        json.addProperty("hasSubscription", subscribed(request.self(request.path.get("me"))));
        return Reply.json(json);
    }

    /** Credits the product with this Play Store id (the stored one, not the sent body); replies with the user. */
    private Reply buy(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        String playStoreId = request.path.get("playStoreId");
        for (JsonElement element : products) {
            JsonObject product = element.getAsJsonObject();
            if (playStoreId.equals(Store.str(product, "playStoreId"))) {
                credit(me, "meet", product.get("meetCount").getAsInt());
                credit(me, "megaMeet", product.get("megaMeetCount").getAsInt());
                if ("SUBSCRIPTION".equals(Store.str(product, "productType"))) {
                    subscribedUntil.put(Store.id(me), System.currentTimeMillis() + subscriptionMillis);
                }
                store.push(Store.id(me), PushArea.balance(me));
                return Reply.json(me);
            }
        }
        return Reply.error(404, "No product " + playStoreId);
    }

    private static void credit(JsonObject user, String balance, int count) {
        user.addProperty(balance, Math.min(UNLIMITED, user.get(balance).getAsInt() + count));
    }
}
