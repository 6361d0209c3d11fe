package com.daltefen.gpstracker_new.activities.report;

import com.daltefen.gpstracker_new.activities.BaseActivity;

/**
 * The report screen with its own title (its manifest label).
 */
public class Report_Engine_Activity extends BaseActivity {
}
