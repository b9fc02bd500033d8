/*
 * Stand-in for Cloud Firestore's DocumentSnapshot (see FirebaseFirestore): a document's fields.
 * No read succeeds here, so none is ever made.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public String getString(String field) {
        Object value = data.get(field);
        return value instanceof String ? (String) value : null;
    }
}
