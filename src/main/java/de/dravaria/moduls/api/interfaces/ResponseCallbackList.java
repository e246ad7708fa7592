/*
 * List-typed variant of the base callback whose defaults echo their input. Unlike
 * ResponseCallback, error returns a null body unchanged.
 */
package de.dravaria.moduls.api.interfaces;

import java.util.List;

public abstract class ResponseCallbackList<T> {
    public abstract Class<T> getNameClass();

    public String success(String apiResponse){
        return apiResponse;
    }
    public List<T> success(List<T> apiResponse){
        return apiResponse;
    }
    public String error(String responseString, Throwable throwable, int statusCode) {
        return responseString;
    }
}
