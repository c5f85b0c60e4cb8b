/*
 * One of eight placeholder activities that ActivityPurger launches by name.
 */
package com.obveren.iecxmiks.hd.childlock;

public class RecentActivity3 extends RecentActivityBase {
}
