/*
 * Declares a second empty final subclass of gd.f_2, likewise adding nothing.
 */
package stub.view;

import gd.f_2;

public final class EmptyViewStateB extends f_2 {
}
