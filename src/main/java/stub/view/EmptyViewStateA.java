/*
 * Declares an empty final subclass of gd.f_2 that adds no members or behavior.
 */
package stub.view;

import gd.f_2;

public final class EmptyViewStateA extends f_2 {
}
