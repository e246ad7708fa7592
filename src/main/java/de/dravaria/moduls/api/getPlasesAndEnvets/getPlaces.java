/*
 * Loads the user's places from the server and, for every event id listed on each place, fires a
 * separate request for that event's details, logging what comes back. get starts this chain
 * through handlerEvents, whose success callback issues the per-event requests. The other callback,
 * handler, instead records the place list in shared fields and calls getEventInfo. All requests go
 * through AsyncClient with the user token and the Context given at construction.
 */
package de.dravaria.moduls.api.getPlasesAndEnvets;

import android.content.Context;
import android.util.Log;

import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.getPlaces.model.PlacesResponse;
import de.dravaria.moduls.api.interfaces.ResponseCallbackList;

import java.util.List;
import java.util.Stack;

public class getPlaces {

    /**
     * Accumulates places across every handler success, because addAll appends, while mResponses
     * keeps only the most recent list.
     */
    Stack<PlacesResponse> placesResponseStack = new Stack<>();
    Stack<String> eventsId = new Stack<>();
    List<PlacesResponse> mResponses;
    private Context mContext;
    private ResponseCallbackList<PlacesResponse> handlerEvents = new ResponseCallbackList<PlacesResponse>() {
        @Override
        public Class<PlacesResponse> getNameClass() {
            return PlacesResponse.class;
        }

        @Override
        public List<PlacesResponse> success(List<PlacesResponse> plases) {

            // One request per event id, all started without waiting on each other. For example,
            // two places listing three ids and one id start four requests, and a repeated id is
            // requested twice.
            for (PlacesResponse place : plases) {
                Log.d("sizePlacesResponse ", " " + place.getEvents().size());
                for (String id : place.getEvents()) {
                    Log.d("sizePlacesResponse ", "id "+ id + " addFriend.getEvents().size() " + place.getEvents().size());
                    // These per-event callbacks only log the body or the error and return the
                    // default result; nothing is stored on this object.
                    new AsyncClient<>(mContext,new ResponseCallbackList<PlacesResponse>() {
                        @Override
                        public Class<PlacesResponse> getNameClass() {
                            return null;
                        }

                        @Override
                        public String success(String eventsInfo) {
                            Log.d("sizePlacesResponse", "susugetEventInfo " + eventsInfo);
                            return super.success(eventsInfo);
                        }

                        @Override
                        public String error(String responseString, Throwable throwable, int statusCode) {
                            Log.d("sizePlacesResponse", "responseString " + responseString);
                            return super.error(responseString, throwable, statusCode);
                        }
                    }).getWithUserToken("/events/info-by-event-id/" + id);
                }
            }
            return super.success(plases);
        }
    };


    private ResponseCallbackList<PlacesResponse> handler = new ResponseCallbackList<PlacesResponse>() {
        @Override
        public Class<PlacesResponse> getNameClass() {
            return PlacesResponse.class;
        }

        @Override
        public List<PlacesResponse> success(List<PlacesResponse> plases) {
            // Must be assigned before getEventInfo runs, since that method iterates mResponses.
            mResponses = plases;
            placesResponseStack.addAll(plases);
            getEventInfo();
            return super.success(plases);

        }
    };

    public getPlaces(Context mContext) {
        this.mContext = mContext;
    }

    public void get() {
        getPlaceInfo();
    }

    private void getPlaceInfo() {
        new AsyncClient<>(mContext, handlerEvents).getWithUserToken("/api/places");
    }

    /**
     * Same per-event lookup as in handlerEvents, but driven by an explicit event list keyed by
     * getEventId instead of a place's id strings.
     */
    void parseListEvets(List<EvensModel> events) {
        for (EvensModel event : events) {
            new AsyncClient<>(mContext,new ResponseCallbackList<PlacesResponse>() {
                @Override
                public Class<PlacesResponse> getNameClass() {
                    return null;
                }

                @Override
                public String success(String eventsInfo) {
                    Log.d("getEventInfo", "susugetEventInfo " + eventsInfo);
                    return super.success(eventsInfo);
                }

                @Override
                public String error(String responseString, Throwable throwable, int statusCode) {
                    Log.d("getEventInfo", "responseString " + responseString);
                    return super.error(responseString, throwable, statusCode);
                }
            }).getWithUserToken("/events/info-by-event-id/" + event.getEventId());

        }
    }


    private void getEventInfo() {
        for (PlacesResponse place : mResponses) {
            for (String id : place.getEvents()) {

            }
        }
    }
}
