package com.Renrivo.android.slitte.utils.base;

/**
 * Base of the models that Jackson writes as JSON.
 */
public class BaseJSONModel {
}
