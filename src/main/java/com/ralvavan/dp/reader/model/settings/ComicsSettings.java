package com.ralvavan.dp.reader.model.settings;

import java.io.Serializable;

/**
 * Settings for reading comics, handed to the reader in the "ExtraComicsSettings" extra.
 */
public class ComicsSettings implements Serializable {

    private static final long serialVersionUID = 1L;
}
