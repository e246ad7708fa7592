/*
 * Base callback whose default methods echo their input. error passes the body through
 * String.valueOf, so a null body becomes the text null.
 */
package de.dravaria.moduls.api.interfaces;

public abstract class ResponseCallback<T> {
    public abstract Class<T> getNameClass();

    public String success(String apiResponse){
        return apiResponse;
    }
    public T success(T apiResponse){
        return apiResponse;
    }
    public String error(String responseString, Throwable throwable, int statusCode) {
        return String.valueOf(responseString);
    }
}
