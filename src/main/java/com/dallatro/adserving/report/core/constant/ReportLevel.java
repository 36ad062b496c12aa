package com.dallatro.adserving.report.core.constant;

/**
 * Level of a log entry sent to the report server; the ordinal is what is sent.
 */
public enum ReportLevel {
    NORMAL,
    ERROR,
    CACHE_NORMAL,
    CACHE_ERROR,
    REPORT_PARAMS_ERROR
}
