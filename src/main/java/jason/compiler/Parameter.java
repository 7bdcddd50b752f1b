/*
 * One method argument, filled by Parser with modifiers, type and name.
 */
package jason.compiler;

public class Parameter extends SecurityObject {
}
