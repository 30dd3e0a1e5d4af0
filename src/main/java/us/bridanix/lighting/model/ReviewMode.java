/*
 * Names three modes with no fields: EDIT, REVIEW and SHADOW_REVIEW.
 */
package us.bridanix.lighting.model;

public enum ReviewMode {
    EDIT,
    REVIEW,
    SHADOW_REVIEW
}
