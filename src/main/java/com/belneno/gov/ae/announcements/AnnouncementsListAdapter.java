/*
 * List adapter for announcements; it behaves exactly as TipsListAdapter and adds nothing.
 */
package com.belneno.gov.ae.announcements;

import com.belneno.gov.ae.knowledge.TipsListAdapter;

public class AnnouncementsListAdapter extends TipsListAdapter {
}
