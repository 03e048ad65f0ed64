/*
 * Response shape for activity entries, with a count and the item list nested under the data field.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.ActivityItem;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class ActivitiesResponse extends ResponseModel {
    public ActivityData data;

    public static class ActivityData {
        public int count;
        public List<ActivityItem> items;
    }
}
