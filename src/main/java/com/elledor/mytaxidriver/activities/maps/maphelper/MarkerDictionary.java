/*
 * Shared lookup from map markers back to the string tokens stored with them.
 */
package com.elledor.mytaxidriver.activities.maps.maphelper;

import com.google.android.gms.maps.model.Marker;

import java.util.Map;
import java.util.WeakHashMap;

public class MarkerDictionary {

    /**
     * Weak keys let an entry vanish once its marker is otherwise unreachable.
     */
    protected Map<Marker,String> mapMarkersToString = new WeakHashMap<>();
    private static MarkerDictionary instance = null;

    private MarkerDictionary(){
    }

    public static MarkerDictionary getInstance() {
        if(instance == null) {
            instance = new MarkerDictionary();
        }
        return instance;
    }

    public void setMarkerWithToken(Marker m, String token) {
        // A null marker or token is ignored, leaving any earlier entry unchanged.
        if ((m!=null)&&(token!=null)) {
            mapMarkersToString.put(m,token);
        }
    }

    public String getTokenForMarker(Marker m) {
        if (m!=null) {
            // Null if no token was stored or the entry was dropped.
            return mapMarkersToString.get(m);
        }
        return null;
    }
}
