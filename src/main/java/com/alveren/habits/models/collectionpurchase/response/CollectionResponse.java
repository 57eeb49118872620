/*
 * Wraps a Collection and a HabitsError as the result of a collection request. Both are set
 * together in the constructor and can each be replaced later; nothing here forces one of them to
 * be null.
 */
package com.alveren.habits.models.collectionpurchase.response;

import com.alveren.habits.models.HabitsError;
import com.alveren.habits.models.collectionpurchase.Collection;

public class CollectionResponse {
    private Collection data;
    private HabitsError error;

    public CollectionResponse(Collection data, HabitsError error) {
        this.data = data;
        this.error = error;
    }

    public Collection getData() {
        return data;
    }

    public void setData(Collection data) {
        this.data = data;
    }

    public HabitsError getError() {
        return error;
    }

    public void setError(HabitsError error) {
        this.error = error;
    }
}
