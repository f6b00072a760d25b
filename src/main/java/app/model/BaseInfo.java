/*
 * Empty superclass shared by ChannelInfo and EventInfo.
 */
package app.model;

public class BaseInfo {

}
