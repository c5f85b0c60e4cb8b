package com.obveren.iecxmiks.hd.childlock;

/**
 * A set of activities that don't do anything but come right off the "recent activities" stack. This
 * class along with AndroidManifest serves as a resource for ActivityPurger.
 * 
 * A practical, cheap way to clear the recent activity list.
 */

public class RecentActivity1 extends RecentActivityBase {
}
