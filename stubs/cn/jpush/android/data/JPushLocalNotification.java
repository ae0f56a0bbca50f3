/* Stand-in for the JPush push service: a local notification as the app fills it in. */
package cn.jpush.android.data;

public class JPushLocalNotification {
    private long notificationId;
    private long broadcastTime;
    private String title;
    private String content;

    /** This stand-in has one notification style, so the builder id chooses nothing. */
    public void setBuilderId(long builderId) {
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
