package com.dallatro.adserving.report.request.model.body;

/**
 * Asks the server for a newer package; the common block says which project and version ask.
 */
public class PackageUpdateMsg {
}
