/*
 * Stand-in for Cloud Firestore (com.google.firebase.firestore), which no reachable registry
 * serves: only what this app uses. The cloud store holds only the billing merchant keys and there
 * is no server here, so every document read fails (see DocumentReference.get()).
 */
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
