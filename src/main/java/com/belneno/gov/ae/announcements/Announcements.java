/*
 * Announcement model; it adds nothing to Tips, so it has the same fields.
 */
package com.belneno.gov.ae.announcements;

import com.belneno.gov.ae.knowledge.Tips;

public class Announcements extends Tips {
}
