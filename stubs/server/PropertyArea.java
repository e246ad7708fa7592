/*
 * Stand-in for the app's REST server: the profile property definitions (the app's UserInfoModel),
 * kept in the Store (the test screen adds and deletes some) and seeded from seed.json's
 * "propertyDefinitions". The seed has no icons for them, so their
 * download-image paths stay unrouted and answer 404, and the app shows no icon.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

final class PropertyArea implements Area {

    private final Store store;

    PropertyArea(Store store) {
        this.store = store;
        store.propertyDefinitions.addAll(store.seed.getAsJsonArray("propertyDefinitions"));
    }

    @Override
    public void register(Router router) {
        router.get("/api/property-definitions/{category}", this::definitions);
    }

    /** The definitions of the category (PROFILE, INTERESTS). */
    private Reply definitions(Request request) {
        request.user();
        JsonArray found = new JsonArray();
        for (JsonElement definition : store.propertyDefinitions) {
            if (request.path.get("category").equals(Store.str(definition.getAsJsonObject(), "category"))) {
                found.add(definition);
            }
        }
        return Reply.json(found);
    }
}
