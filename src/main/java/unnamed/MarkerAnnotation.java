/*
 * Has no members and declares no retention, so Java's default class retention applies.
 */
package unnamed;

public @interface MarkerAnnotation {
}
