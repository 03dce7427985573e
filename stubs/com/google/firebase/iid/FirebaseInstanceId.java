// Stand-in for Firebase Instance ID, which no registry here serves: there is no server, so no
// token is ever issued.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public String getToken() {
        return null;
    }
}
