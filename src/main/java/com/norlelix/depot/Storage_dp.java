package com.norlelix.depot;

import com.norlelix.alerterh.Storage;

/**
 * The deposit screens' name for a storage: the same reply as Storage.
 */
public class Storage_dp extends Storage {
}
