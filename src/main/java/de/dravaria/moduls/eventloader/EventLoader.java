/*
 * Imports the current user's Facebook events page by page, posts them to the app's backend, and
 * then uploads a picture for each event the backend returns. The Graph request for /me/events
 * yields the first page. loadPage(ModelShortInfoEvent) converts that page, reports progress, posts
 * it and follows the paging link through loadPage(String) and getEventsPage, which repeat those
 * steps for each later page until no next link remains. Each post to /api/events answers with
 * event ids, and each id goes through sendIcon and then sendIconFile. The listener and the running
 * count are shared by all steps.
 */
package de.dravaria.moduls.eventloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import de.dravaria.Global;
import de.dravaria.moduls.api.SyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.utils.TimeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventLoader {


    /**
     * Set at the start of each import and used by all later steps to report progress and
     * completion.
     */
    private EventLoaderListener mListener;

    /**
     * Running total passed to onPageLoading; it grows by 25 per counted page, not by the number of
     * events actually received.
     */
    private int count = 0;

    public void importEventsFromFaceBook(EventLoaderListener listener) {


        mListener = listener;

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/events",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Gson gson = new Gson();
                        // A failed request (e.g. an expired token, no network) has no JSON object
                        // and ends the import with done().
                        final ModelShortInfoEvent firstPage = response.getJSONObject() == null ? null
                                : gson.fromJson(response.getJSONObject().toString(), ModelShortInfoEvent.class);
                        if (firstPage != null) {

                            loadPage(firstPage);


                        } else
                            mListener.done();


                    }
                }
        );

        // Blocks the calling thread until the Graph response arrives for the callback above.
        request.executeAndWait();


    }

    /**
     * Converts one page of Graph events into SendEventInfo records, reports progress and posts the
     * batch before any next page is requested.
     */
    private void loadPage(ModelShortInfoEvent firstPage) {


        List<SendEventInfo> eventsInfo = new ArrayList<>();
        for (ModelShortInfoEvent.DataEntity dataEntity : firstPage.getData()) {
            SendEventInfo event = new SendEventInfo();
            event.setDescription(dataEntity.getDescription());
            event.setEventId(dataEntity.getId());
            event.setName(dataEntity.getName());

            Timestamp startTimestamp = TimeUtil.convertFaceBookDate(dataEntity.getStart_time());
            Timestamp endTimestamp = TimeUtil.convertFaceBookDate(dataEntity.getEnd_time());

            // A null start leaves both the start time and the end time unset on the event, even if
            // an end time was parsed.
            if (startTimestamp != null) {
                event.setStartTime(startTimestamp.getTime());
                if (endTimestamp != null) {
                    event.setEndTime(endTimestamp.getTime());
                } else {
                    // Without an end time the event is taken to last one day: 86400000 ms is 24 ×
                    // 60 × 60 × 1000, so a start at 1000 ms gives an end at 86401000 ms.
                    event.setEndTime(startTimestamp.getTime() + 86400000);
                }
            }


            ModelShortInfoEvent.DataEntity.PlaceEntity locationEntity = dataEntity.getPlace();
            // Events without a place or without coordinates are sent with no location at all, even
            // if the place has a name.
            if (locationEntity != null && locationEntity.getLocation() != null) {
                Location location = new Location();
                location.setLatitude(String.valueOf(locationEntity.getLocation().getLatitude()));
                location.setLongitude(String.valueOf(locationEntity.getLocation().getLongitude()));
                location.setName(dataEntity.getPlace().getName());
                location.setLocationId(dataEntity.getPlace().getId());
                event.setLocation(location);
            }
            eventsInfo.add(event);
        }

        // Counted before the batch is sent, so the first page reports 25 however many events it
        // held.
        updateCounter();
        sendEventsToSever(new Gson().toJson(eventsInfo));


        // Each next page is requested from inside the previous page's callback, so the chain nests
        // one level per page. An empty list comes without a paging block.
        if (firstPage.getPaging() != null && firstPage.getPaging().getNext() != null) {

            loadPage(firstPage.getPaging().getNext());

        } else {

            mListener.done();

        }

    }

    /**
     * Fetches a later page by its full URL, so no base URL is prepended; a failure ends the import
     * with done(), and batches already posted stay posted.
     */
    private void loadPage(String nextPageUrl) {


        new SyncClient<>(Global.getGlobal().getApplicationContext(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {

                if (mListener != null)
                    mListener.done();
            }


            @Override
            public void success(String response) {

                getEventsPage(response);

            }
        }).getWithUserTokenSyncWithoutbaseUrl(nextPageUrl);


    }

    private void getEventsPage(String response) {

        Gson gson = new Gson();
        // Later pages are parsed into PaginationModel instead of ModelShortInfoEvent, but each
        // entry is converted the same way as in loadPage(ModelShortInfoEvent).
        PaginationModel page = gson.fromJson(response, PaginationModel.class);
        List<SendEventInfo> eventsInfo = new ArrayList<>();
        for (PaginationModel.DataBean dataEntity : page.getData()) {
            SendEventInfo event = new SendEventInfo();
            event.setDescription(dataEntity.getDescription());
            event.setEventId(dataEntity.getId());
            event.setName(dataEntity.getName());

            Timestamp startTimestamp = TimeUtil.convertFaceBookDate(dataEntity.getStart_time());
            Timestamp endTimestamp = TimeUtil.convertFaceBookDate(dataEntity.getEnd_time());

            if (startTimestamp != null) {
                event.setStartTime(startTimestamp.getTime());
                if (endTimestamp != null) {
                    event.setEndTime(endTimestamp.getTime());
                } else {
                    event.setEndTime(startTimestamp.getTime() + 86400000);
                }
            }


            PaginationModel.DataBean.PlaceBean placeEntity = dataEntity.getPlace();
            if (placeEntity != null && placeEntity.getLocation() != null) {
                Location location = new Location();
                location.setLatitude(String.valueOf(placeEntity.getLocation().getLatitude()));
                location.setLongitude(String.valueOf(placeEntity.getLocation().getLongitude()));
                location.setName(placeEntity.getName());
                location.setLocationId(placeEntity.getId());
                event.setLocation(location);
            }
            eventsInfo.add(event);
        }

        sendEventsToSever(new Gson().toJson(eventsInfo));


        // Unlike the first page, a later page bumps the counter only when another page follows:
        // with three pages the listener sees 25, then 50, then done().
        if (page.getPaging() != null && page.getPaging().getNext() != null) {

            updateCounter();

            // The '&' joins the filters onto the query string of the paging link. Only links
            // followed from here get these filters; the link taken from the first page in
            // loadPage(ModelShortInfoEvent) is fetched as given.
            loadPage(page.getPaging().getNext() + "&event_state_filter=published&include_canceled=false");

        } else mListener.done();
    }

    /**
     * Adds a fixed 25 per call, e.g. 25 then 50, and does nothing at all when no listener is set.
     */
    private void updateCounter() {
        if (mListener != null) {
            count += 25;
            mListener.onPageLoading(count);
        }
    }

    /**
     * Posts one page's events as a JSON array; a failed post is ignored, so those events get no
     * picture upload while paging goes on.
     */
    private void sendEventsToSever(String json) {


        new SyncClient<>(Global.getGlobal().getApplicationContext(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
            }

            @Override
            public void success(String response) {
                Gson gson = new Gson();
                // The reply is read as a list of EventResponse, and a picture is fetched for each
                // returned event id.
                List<EventResponse> eventResponses = gson.fromJson(response, new TypeToken<List<EventResponse>>() {
                }.getType());
                for (EventResponse eventResponse : eventResponses) {

                    sendIcon(eventResponse.getEventId());

                }
            }

        }).postWithUserTokenSync("/api/events", json);

    }

    /**
     * Asks Graph for the event's large picture with redirect off, so the response is JSON holding
     * the image URL instead of the image itself.
     */
    private void sendIcon(final String id) {


        Bundle params = new Bundle();
        params.putBoolean("redirect", false);
        params.putString("type", "large");
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + id + "/picture",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {

                        String url;
                        FileOutputStream out = null;
                        try {
                            // Any failure from here on, such as a missing data object, an image
                            // load error or a file error, is caught below and only skips this
                            // event's picture.
                            url = response.getJSONObject().getJSONObject("data").getString("url");

                            // Glide's get() blocks until the image is loaded at the requested 500
                            // by 500 size.
                            Bitmap theBitmap = Glide.
                                    with(Global.getGlobal().getApplicationContext()).
                                    load(url).
                                    asBitmap().
                                    into(500, 500). // Width and height
                                    get();
                            File dir = new File(Global.getGlobal().getApplicationContext().getCacheDir().getAbsolutePath());
                            // The name joins the event id and the current time in milliseconds,
                            // e.g. id 123 at 42 ms gives 12342.png in the cache directory.
                            File file = new File(dir, id + new Date().getTime() + ".png");
                            out = new FileOutputStream(file);
                            theBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            sendIconFile(file, Global.getGlobal().getApplicationContext(), id);
                            // Frees the bitmap's pixel memory once it has been written out and
                            // uploaded; the bitmap must not be used after this.
                            theBitmap.recycle();

                        } catch (Exception e) {

                            e.printStackTrace();

                        } finally {


                            // Closes the stream whether the steps above succeeded or failed; a
                            // close error is only printed.
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                }
        );

        request.executeAndWait();

    }

    /**
     * Uploads the PNG as the multipart field image for the given event id and deletes the cache
     * file whichever way the request ends. RequestParams.put with a File declares
     * FileNotFoundException, which sendIcon's catch absorbs.
     */
    private void sendIconFile(final File file, Context context, String id) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("image", file);
        new SyncClient<>(context, new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                file.delete();
            }

            @Override
            public void success(String response) {
                file.delete();

            }
        }).postWithUserTokenSync("/api/events/by-event-id/" + id + "/upload-image", params);
    }

    /**
     * onPageLoading receives the running count from updateCounter, not a page number, and done()
     * marks the end of the import.
     */
    public interface EventLoaderListener {
        void done();

        void onPageLoading(int pageCount);
    }

}
