/*
 * Stand-in for Cloud Firestore's CollectionReference (see FirebaseFirestore): names a collection.
 */
package com.google.firebase.firestore;

public class CollectionReference {

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }
}
