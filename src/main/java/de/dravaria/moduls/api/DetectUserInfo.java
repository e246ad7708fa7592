/*
 * Fetches /api/oauth/user with the user token and reports the result once per call through
 * DetectUserInfoListener.detect.
 */
package de.dravaria.moduls.api;

import android.app.Activity;

import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;

/**
 * After sign-in, finds out whether the user's profile is complete: gender, the gender to meet and
 * the birthday are set. A failed fetch counts as incomplete.
 */
public class DetectUserInfo {
    private Activity mActivity;

    public interface DetectUserInfoListener {
        void detect(boolean isFullINfo);
    }

    public DetectUserInfo(Activity activity) {
        mActivity = activity;
    }

    public void detectUserInfo(final DetectUserInfoListener listener) {
        new AsyncClient<>(mActivity, new ResponseCallback<ResponseUserInfo>() {
            @Override
            public Class<ResponseUserInfo> getNameClass() {
                return ResponseUserInfo.class;
            }

            @Override
            public ResponseUserInfo success(ResponseUserInfo response) {
                ResponseUserInfo.UserDetailBean detail = response.getUserDetail();
                // A value counts as set only if it is non-null and non-empty. For example, a
                // birthday of "" gives false, just as null does.
                listener.detect(detail != null && isSet(detail.getGender())
                        && isSet(detail.getMeetType()) && isSet(detail.getBirthday()));
                return response;
            }

            @Override
            public String error(String responseString, Throwable throwable, int statusCode) {
                // Every failure gives false, including an empty success body, which AsyncClient
                // routes to error.
                listener.detect(false);
                return responseString;
            }
        }).getWithUserToken("/api/oauth/user");
    }

    private static boolean isSet(String value) {
        return value != null && !value.isEmpty();
    }
}
