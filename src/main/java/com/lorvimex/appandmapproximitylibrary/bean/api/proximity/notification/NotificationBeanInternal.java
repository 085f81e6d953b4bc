/*
 * Pairs a notification with its last-sent time, which DaoNotificationLastSentDate sets after a
 * successful write.
 */
package com.lorvimex.appandmapproximitylibrary.bean.api.proximity.notification;

import java.util.Date;

public class NotificationBeanInternal {

    public NotificationBean notificationBean;
    public Date __internal_use_dateLastUse;
}
