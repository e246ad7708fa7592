/*
 * A debug screen that fires test push notifications and edits property definitions on the backend
 * through authenticated requests. Each button tap in onClick goes to one of several private
 * senders. Each sender builds a new AsyncClient with a callback that, on error, asks RefreshToken
 * to refresh the session and then calls the same sender again with the same arguments. A picked
 * image comes back through onActivityResult and is uploaded under the property and value ids typed
 * into the two text fields. The views must be bound in uiInit before onClick or an upload can use
 * them.
 */
package de.dravaria.moduls.test;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.request.MessageHelper;
import de.dravaria.moduls.profil.model.TestUserInfoModel;
import de.dravaria.moduls.settings.SettingsFragment;
import de.dravaria.utils.CameraUtil;
import de.dravaria.utils.MessageUtil;
import de.dravaria.utils.SettingsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestPushFragment extends FragmentTemplate {
    /**
     * Request code that onActivityResult matches; a result with any other code is ignored.
     */
    private static int GALLERY_REQUEST = 10;
    private Button mActiveEvent;
    private Button mCheckInFriend;
    private Button mCheckInInterest;
    private Button mMatch;
    private Button mMegaMeet;
    private Button mProducts;
    /**
     * Read only when an image result arrives, so its text at that moment becomes a path segment of
     * the upload URL.
     */
    private EditText mPropId;
    private EditText mPropValueId;

    /**
     * Ends in the query key, so the current user id must be appended directly, e.g. id "42" gives
     * "...active-event?userId=42".
     */
    private String active_event = "/api/test-push-notification/active-event?userId=";
    /**
     * These four paths are posted as form params by simulateTestPush(RequestParams, String) rather
     * than as a JSON body.
     */
    private String check_in_friend = "/api/test-push-notification/check-in-event-friend";
    private String check_in_interest = "/api/test-push-notification/check-in-event-interest";
    private String match = "/api/test-push-notification/match";
    private String mega_meet = "/api/test-push-notification/mega-meet";

    /**
     * Sent verbatim as the request body of the active-event call; it is a JSON array holding one
     * event object.
     */
    String json = "[\n" +
            "  {\n" +
            "    \"description\": \"(TEST)\",\n" +
            "    \"endTime\": \"2016-06-21T08:55:08.952Z\",\n" +
            "    \"eventId\": \"1736778783267064\",\n" +
            "    \"id\": \"57b17694e4b09bde958c4a24\",\n" +
            "    \"name\": \"Party zum IHK (TEST)\",\n" +
            "    \"startTime\": \"2016-06-21T08:55:08.952Z\"\n" +
            "  }\n" +
            "]";

    public static TestPushFragment newInstance() {
        return new TestPushFragment();
    }

    @Override
    public int layoutId() {
        return R.layout.test_push;
    }

    @Override
    public void onClick(View v) {
        RequestParams params = new RequestParams();
        switch (v.getId()) {
            case R.id.button:
                simulateTestPush();
                break;
            case R.id.button2:
                params.put("friendId", new SettingsHelper(getContext()).getId());
                simulateTestPush(params, check_in_friend);
                break;
            case R.id.button3:
                params.put("interestUserId", new SettingsHelper(getContext()).getId());
                simulateTestPush(params, check_in_interest);
                break;
            case R.id.button4:
                params.put("userId", new SettingsHelper(getContext()).getId());
                simulateTestPush(params, match);
                break;
            case R.id.button5:
                params.put("userId", new SettingsHelper(getContext()).getId());
                params.put("data", "TEST MEGA MEET MESSAGE");
                simulateTestPush(params, mega_meet);
                break;
            case R.id.button6:
                // The delete is sent before the add is built, but nothing here waits for the
                // delete's callback, so both requests can be in flight together. Null is passed
                // because the delete only hands its argument on to its own retry and never reads
                // it.
                deletePropertyDefinitions(null);
                addPropertyDefinitions();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_REQUEST) {
                if (data.getData() != null) {
                    Uri img_uri = data.getData();
                    String path = CameraUtil.getPath(getActivity(), img_uri);
                    uploadImage(path);
                }
            }
        }
    }

    @Override
    public void uiInit(View root) {
        toolBarInit(root);
        mActiveEvent = root.findViewById(R.id.button);
        mCheckInFriend = root.findViewById(R.id.button2);
        mCheckInInterest = root.findViewById(R.id.button3);
        mMatch = root.findViewById(R.id.button4);
        mMegaMeet = root.findViewById(R.id.button5);
        mPropId = root.findViewById(R.id.edit1);
        mPropValueId = root.findViewById(R.id.edit2);
        mProducts = root.findViewById(R.id.button6);

        mActiveEvent.setOnClickListener(this);
        mCheckInFriend.setOnClickListener(this);
        mCheckInInterest.setOnClickListener(this);
        mMatch.setOnClickListener(this);
        mMegaMeet.setOnClickListener(this);
        mProducts.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Only acts while attached, since getActivity is needed for the cast. The host activity
        // must be a Navigation, or the cast fails.
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(SettingsFragment.newInstance());
        }
    }

    private void addPropertyDefinitions() {
        // Builds one multi-valued interest property with six possible values, added in a fixed
        // order so the list order stays the same on every run.
        TestUserInfoModel testUserInfoModel = new TestUserInfoModel();
        testUserInfoModel.setName("Films");
        testUserInfoModel.setType("MULTI");
        testUserInfoModel.setCategory("INTERESTS");
        List<TestUserInfoModel.PropertyDefinitionPossibleValuesEntity> pdpValues = new ArrayList<>();
        TestUserInfoModel.PropertyDefinitionPossibleValuesEntity pdpValuesEntity = new TestUserInfoModel.PropertyDefinitionPossibleValuesEntity();
        pdpValuesEntity.setValue("Comedy");
        TestUserInfoModel.PropertyDefinitionPossibleValuesEntity pdpValuesEntity2 = new TestUserInfoModel.PropertyDefinitionPossibleValuesEntity();
        pdpValuesEntity2.setValue("Thriller");
        TestUserInfoModel.PropertyDefinitionPossibleValuesEntity pdpValuesEntity3 = new TestUserInfoModel.PropertyDefinitionPossibleValuesEntity();
        pdpValuesEntity3.setValue("Love");
        TestUserInfoModel.PropertyDefinitionPossibleValuesEntity pdpValuesEntity4 = new TestUserInfoModel.PropertyDefinitionPossibleValuesEntity();
        pdpValuesEntity4.setValue("Detective");
        TestUserInfoModel.PropertyDefinitionPossibleValuesEntity pdpValuesEntity5 = new TestUserInfoModel.PropertyDefinitionPossibleValuesEntity();
        pdpValuesEntity5.setValue("Baby");
        TestUserInfoModel.PropertyDefinitionPossibleValuesEntity pdpValuesEntity6 = new TestUserInfoModel.PropertyDefinitionPossibleValuesEntity();
        pdpValuesEntity6.setValue("Documentary");
        pdpValues.add(pdpValuesEntity);
        pdpValues.add(pdpValuesEntity2);
        pdpValues.add(pdpValuesEntity3);
        pdpValues.add(pdpValuesEntity4);
        pdpValues.add(pdpValuesEntity5);
        pdpValues.add(pdpValuesEntity6);
        testUserInfoModel.setPropertyDefinitionPossibleValues(pdpValues);

        postPropertyDefinitions(testUserInfoModel);
    }

    private void postPropertyDefinitions(final TestUserInfoModel userInfoModel) {
        // Gson turns the model into the JSON body. A retry after a token refresh serializes the
        // same model again.
        try {
            Gson gson = new Gson();
            new AsyncClient(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(final String responseString, Throwable e, int status) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            postPropertyDefinitions(userInfoModel);
                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                }

                @Override
                public void success(String responseString) {
                    Log.d(TAG, responseString);
                }
            }).postWithUserToken("/api/property-definitions", gson.toJson(userInfoModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The model argument is only passed to the retry. The id of the deleted definition is fixed in
     * the path.
     */
    private void deletePropertyDefinitions(final TestUserInfoModel userInfoModel) {
        try {
            new AsyncClient(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(final String responseString, Throwable e, int status) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            deletePropertyDefinitions(userInfoModel);
                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                }

                @Override
                public void success(String responseString) {
                    Log.d(TAG, responseString);
                }
            }).deleteWithUserToken("/api/property-definitions/57a470a9e4b0a143dbef3ece");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadImage(String path) {
        // Example: fields "a" and "b" give
        // "/api/property-definitions/a/property-value/b/upload-image". Empty fields leave an empty
        // segment between the slashes.
        addFileFromStorage(path, mPropId.getText().toString(), mPropValueId.getText().toString());
    }

    private void addFileFromStorage(final String path, final String propertyId, final String propertyValueId) {
        try {
            final RequestParams params = new RequestParams();
            // Adding a File to loopj RequestParams throws if the file is missing. The empty catch
            // below then ends the call without sending anything.
            params.put("image", new File(path));
            new AsyncClient(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(final String responseString, Throwable e, int status) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            addFileFromStorage(path, propertyId, propertyValueId);
                        }

                        @Override
                        public void refreshError() {
                            // This upload is the only sender that shows the user a message, and
                            // only when the token refresh itself fails. The text is extracted from
                            // the original error response.
                            MessageUtil.showMessage(getContext(), MessageHelper.getServerMessage(responseString));
                        }
                    });
                }

                @Override
                public void success(String responseString) {
                    Log.d(TAG, responseString);
                }
            }).postWithUserToken("/api/property-definitions/" + propertyId + "/property-value/" + propertyValueId + "/upload-image", params);
        } catch (Exception ignored) {

        }
    }

    /**
     * Posts params to the endpoint path. The retry reuses the same params object.
     */
    private void simulateTestPush(final RequestParams params, final String path) {
        try {
            // The callback holds on to the final params and path, so a retry after refresh sends
            // the same endpoint again.
            new AsyncClient(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(final String responseString, Throwable e, int status) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            simulateTestPush(params, path);
                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                }

                @Override
                public void success(String responseString) {
                    Log.d(TAG, responseString);
                }
            }).postWithUserToken(path, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload for the active-event push. It posts the fixed JSON body to the path built from
     * active_event.
     */
    private void simulateTestPush() {
        try {
            new AsyncClient(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(final String responseString, Throwable e, int status) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            simulateTestPush();
                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                }

                @Override
                public void success(String responseString) {
                    Log.d(TAG, responseString);
                }
            }).postWithUserToken(active_event + new SettingsHelper(getContext()).getId(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
