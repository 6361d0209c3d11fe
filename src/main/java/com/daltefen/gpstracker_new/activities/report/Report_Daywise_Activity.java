package com.daltefen.gpstracker_new.activities.report;

import com.daltefen.gpstracker_new.activities.BaseActivity;

/**
 * The report screen with its own title (its manifest label).
 */
public class Report_Daywise_Activity extends BaseActivity {
}
