package lib.core.base.model;

/** Stand-in for an unidentified library's model field type (only TextBuilders names it). */
public class ModelField {
}
