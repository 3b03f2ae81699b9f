/*
 * A balancing policy whose resolveConfig wraps the parent in a kind-0 RingHashPicker. That picker
 * reports this policy's status and picker to the parent and hands back the fixed result on each
 * pick.
 */
package app.tasks2;

import app.core.BalancingPolicy;
import app.core.ConnectivityState;
import app.core.LoadBalancer;
import app.core.PickResult;
import app.core.Subchannel;

public final class FixedPickerPolicy extends BalancingPolicy {

  public final Subchannel picker;

  /**
   * Fixed at TRANSIENT_FAILURE; every state report from the created picker uses it.
   */
  public final ConnectivityState status = ConnectivityState.TRANSIENT_FAILURE;

  public final PickResult result;

  public FixedPickerPolicy(
      Subchannel picker,
      PickResult result) {
    this.picker = picker;
    this.result = result;
  }

  @Override
  public LoadBalancer resolveConfig(
      LoadBalancer parent) {
    return new RingHashPicker(this, parent);
  }

  @Override
  public String getName() {
    return "fixed_picker_lb_internal";
  }

}
