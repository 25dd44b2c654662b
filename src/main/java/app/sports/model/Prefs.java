/*
 * Parse subclass for the "Prefs" class that holds a JSON payload under "data", plus the owning
 * user under "user" and an app string under "app".
 */
package app.sports.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;

@ParseClassName("Prefs")
public class Prefs extends ParseObject {

    public JSONObject getData() {
        return getJSONObject("data");
    }

    public void setData(JSONObject data) {
        put("data", data);
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }

    public void setApp(String app) {
        put("app", app);
    }
}
