package com.ralvavan.dp.reader.model.layoutelements.lrs;

/**
 * The LRS configuration the reader uses when the caller gives none: nothing is configured (no
 * endpoint, credentials or actor), so activities that need an LRS report the missing settings.
 */
public class SandboxLrsConfig extends LrsConfig {
    private static final long serialVersionUID = 1L;
}
