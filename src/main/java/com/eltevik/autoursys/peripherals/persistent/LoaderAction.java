/*
 * Declares two constants, SHOW_CREATE and IMPORT_FILE, with no behaviour.
 */
package com.eltevik.autoursys.peripherals.persistent;

public enum LoaderAction {
  SHOW_CREATE,
  IMPORT_FILE
}
