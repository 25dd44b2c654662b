/*
 * Typed Parse subclass for "Workout2" that adds no accessors of its own.
 */
package app.sports.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Workout2")
public class Workout2 extends ParseObject {

}
