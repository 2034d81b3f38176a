package lib.core.base.model;

/** Stand-in for an unidentified library's model object type (only TextBuilders names it). */
public class ModelObject {
}
