package de.dravaria.moduls.meet.model;

/**
 * One user in the Matchen and MegaMeet sliders: the id, the loaded profile and, for a received
 * MegaMeet, its message. Lists of it are cached as JSON in UserSharedPreferences.
 */
public class User {
    private String id;
    private MathenUserResponse userResponse;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MathenUserResponse getUserResponse() {
        return userResponse;
    }

    public void setUserResponse(MathenUserResponse userResponse) {
        this.userResponse = userResponse;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
