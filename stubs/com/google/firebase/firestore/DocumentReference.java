/*
 * Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore): get() returns a gms
 * Task that completes as failed, since no Firestore server is there to read the document from.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forException(new IllegalStateException(
                "Firestore is not available: no server to read " + path + " from"));
    }
}
