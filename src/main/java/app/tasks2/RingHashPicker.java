/*
 * A load balancer with two modes, chosen by the constructor. The fixed mode, built from a
 * FixedPickerPolicy and a helper, pushes the policy's state and picker to the helper on every
 * update or pick and returns the policy's result. The hashing mode wraps the given policy in a
 * ChildBalancer. When the pick context's RingState limit is below the number of address groups, it
 * hashes each group's first address with a per-instance random seed, sorts the groups, and keeps
 * that many. It then forwards the arguments with the ring state's hash to the child.
 */
package app.tasks2;

import app.core.AddressGroup;
import app.core.LoadBalancer;
import app.core.PickArgs;
import app.core.PickResult;
import app.builders.PickerBuilder;
import com.google.android.gms.common.internal.Preconditions;
import app.comparators.Comparator;
import app.diagnostics.Log2;
import app.hashing.HashCode;
import app.hashing.HashDefaults;
import app.hashing.HashSeed;
import app.hashing.HexChars;
import app.hashing.Murmur3Hasher;
import app.ring.ChildBalancer;
import app.ring.RingEntry;
import app.ring.RingState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class RingHashPicker extends LoadBalancer {

  // 0: reports the fixed picker of a FixedPickerPolicy, otherwise hashes and subsets the address groups
  public final int kind;

  /**
   * The helper LoadBalancer in kind 0 and a ChildBalancer otherwise; each method casts it
   * according to kind.
   */
  public final Object delegate;

  /**
   * The FixedPickerPolicy in kind 0 and a HashSeed otherwise.
   */
  public final Object state;

  public RingHashPicker(LoadBalancer policy) {
    kind = 1;
    delegate = new ChildBalancer(policy);
    int seed = HashDefaults.seed;
    // A fresh random seed per instance, so two pickers can order the same groups differently.
    state = new HashSeed(new Random().nextInt());
  }

  /**
   * In kind 0 the result argument is ignored and the fixed state and picker are reported again;
   * otherwise the result goes to the child.
   */
  @Override public void updateState(PickResult result) {
    switch (kind) {
      case 0:
        {
          FixedPickerPolicy policy = (FixedPickerPolicy) state;
          ((LoadBalancer) delegate).updateBalancingState(policy.status, policy.picker);
          return;
        }
      default:
        ((ChildBalancer) delegate).updateState(result);
        return;
    }
  }

  @Override public PickResult pick(PickArgs args) {
    switch (kind) {
      case 0:
        {
          FixedPickerPolicy policy = (FixedPickerPolicy) state;
          ((LoadBalancer) delegate).updateBalancingState(policy.status, policy.picker);
          return policy.result;
        }
      default:
        {
          // The context must be a RingState: its index is how many groups to keep, and its hash is
          // forwarded to the child.
          RingState ringState = ((RingState) args.context);

          // Trimming runs only when the limit is below the group count. For example, index 2 with
          // 5 groups keeps 2, while index 5 passes all 5 through unchanged.
          if (ringState.index < args.groups.size()) {
            int size = args.groups.size();
            ArrayList<RingEntry> ring = new ArrayList<RingEntry>(size);
            // Order the groups by a seeded hash of their first address and keep the first ones.
            for (AddressGroup group : args.groups) {
              HashSeed hashFunction = (HashSeed) state;
              // Only the first address keys the group, so each group needs at least one address;
              // get(0) throws on an empty list.
              String text = group.addresses.get(0).toString();
              Charset charset = StandardCharsets.UTF_8;
              // A new hasher per group, so no hash state carries from one address to the next.
              Murmur3Hasher hasher = new Murmur3Hasher(hashFunction.seed);
              byte[] bytes = text.getBytes(charset);
              ByteBuffer input = ByteBuffer.wrap(bytes, 0, bytes.length).order(ByteOrder.LITTLE_ENDIAN);
              ByteBuffer pending = hasher.buffer;
              // Short input is appended to the pending buffer, which is drained once fewer than
              // eight bytes of room remain.
              if (input.remaining() <= pending.remaining()) {
                pending.put(input);
                if (pending.remaining() < 8) {
                  hasher.drain();
                }
              } else {
                // Longer input first tops up the pending buffer, then whole chunks are processed
                // straight from the input, and the leftover, shorter than a chunk, is buffered.
                int fill = hasher.bufferSize - pending.position();
                for (int j = 0; j < fill; j++) {
                  pending.put(input.get());
                }
                hasher.drain();
                while (input.remaining() >= hasher.chunkSize) {
                  hasher.processChunk(input);
                }
                pending.put(input);
              }
              hasher.drain();
              // After the flip, whatever the pending buffer still holds is the tail, and its byte
              // count is added to the total length before mixing.
              pending.flip();
              if (pending.remaining() > 0) {
                hasher.length = pending.remaining() + hasher.length;
                long k1 = 0L;
                long k2 = 0L;
                // Tail bytes: the first eight go into k1, the rest into k2.
                switch (pending.remaining()) {
                  // Example: a 3-byte tail b0 b1 b2 falls through cases 3, 2 and 1, giving k1 = b0
                  // | b1<<8 | b2<<16 and k2 = 0.
                  case 7:
                    k1 ^= (long) (pending.get(6) & 0xff) << 48;
                  case 6:
                    k1 ^= (long) (pending.get(5) & 0xff) << 40;
                  case 5:
                    k1 ^= (long) (pending.get(4) & 0xff) << 32;
                  case 4:
                    k1 ^= (long) (pending.get(3) & 0xff) << 24;
                  case 3:
                    k1 ^= (long) (pending.get(2) & 0xff) << 16;
                  case 2:
                    k1 ^= (long) (pending.get(1) & 0xff) << 8;
                  case 1:
                    k1 ^= pending.get(0) & 0xff;
                    break;
                  // For 9 to 15 bytes, the upper bytes build k2 and then fall into case 8, which
                  // reads bytes 0 to 7 as one long for k1.
                  case 15:
                    k2 ^= (long) (pending.get(14) & 0xff) << 48;
                  case 14:
                    k2 ^= (long) (pending.get(13) & 0xff) << 40;
                  case 13:
                    k2 ^= (long) (pending.get(12) & 0xff) << 32;
                  case 12:
                    k2 ^= (long) (pending.get(11) & 0xff) << 24;
                  case 11:
                    k2 ^= (long) (pending.get(10) & 0xff) << 16;
                  case 10:
                    k2 ^= (long) (pending.get(9) & 0xff) << 8;
                  case 9:
                    k2 ^= (long) (pending.get(8) & 0xff);
                  case 8:
                    k1 = pending.getLong();
                    break;
                  default:
                    // Any other tail count logs a failure and makes pick return null.
                    Log2.fail("Should never get here.");
                    return null;
                }
                // Each tail word is multiplied, rotated and multiplied again, then folded into its
                // own half of the state: k1 into h1 and k2 into h2.
                hasher.h1 = Long.rotateLeft(k1 * -8663945395140668459L, 31) * 5545529020109919103L ^ hasher.h1;
                hasher.h2 ^= Long.rotateLeft(k2 * 5545529020109919103L, 33) * -8663945395140668459L;
                pending.position(pending.limit());
              }
              // Finalization XORs the length into both halves and adds them together. Each half
              // then goes through two shift-XOR-multiply rounds and a final shift-XOR, and the
              // halves are combined again.
              long length = hasher.length;
              long h2 = hasher.h2 ^ length;
              long mixed1 = (hasher.h1 ^ length) + h2;
              long mixed2 = h2 + mixed1;
              mixed1 = (mixed1 ^ mixed1 >>> 33) * -49064778989728563L;
              mixed1 = (mixed1 ^ mixed1 >>> 33) * -4265267296055464877L;
              mixed1 ^= mixed1 >>> 33;
              mixed2 = (mixed2 ^ mixed2 >>> 33) * -49064778989728563L;
              mixed2 = (mixed2 ^ mixed2 >>> 33) * -4265267296055464877L;
              mixed2 ^= mixed2 >>> 33;
              hasher.h1 = mixed1 + mixed2;
              hasher.h2 = mixed2 + hasher.h1;
              // Packs h1 and then h2 into 16 little-endian bytes.
              byte[] digest = ByteBuffer.wrap(new byte[16]).order(ByteOrder.LITTLE_ENDIAN).putLong(hasher.h1)
                  .putLong(hasher.h2).array();
              char[] hexDigits = HexChars.digits;
              new HashCode(digest);
              Preconditions.checkState(digest.length >= 8,
                  "HashCode#asLong() requires >= 8 bytes (it only has %s bytes).", digest.length);
              // Little-endian value of the first eight digest bytes.
              long hash = digest[0] & 0xff;
              // Since bytes 0 to 7 hold h1 in little-endian order, hash ends up equal to
              // hasher.h1.
              for (int j = 1; j < Math.min(digest.length, 8); j++) {
                hash |= (digest[j] & 0xffL) << j * 8;
              }
              ring.add(new RingEntry(group, hash));
            }
            Collections.sort(ring, new Comparator(11));
            // The first index entries of the sorted ring are kept; a negative index makes the
            // ArrayList constructor throw.
            List<AddressGroup> filtered = new ArrayList<AddressGroup>(ringState.index);
            for (int i = 0; i < ringState.index; i++) {
              filtered.add(ring.get(i).addressGroup);
            }
            PickerBuilder builder = args.builder();
            builder.addressGroups = filtered;
            // Replaces args so that only the kept groups reach the child.
            args = builder.build();
          }

          // Both paths attach the ring state's hash, so the child sees it whether or not groups
          // were trimmed.
          PickerBuilder childBuilder = args.builder();
          childBuilder.hash = ringState.hash;
          return ((ChildBalancer) delegate).pick(childBuilder.build());
        }
    }
  }

  /**
   * Kind 0 leaves the helper open; only the ChildBalancer this picker created is closed.
   */
  @Override public void close() {
    switch (kind) {
      case 0:
        break;
      default:
        ((ChildBalancer) delegate).close();
        break;
    }
  }

  /**
   * Used by FixedPickerPolicy.resolveConfig; the helper receives the state reports directly.
   */
  public RingHashPicker(FixedPickerPolicy state, LoadBalancer helper) {
    kind = 0;
    this.state = state;
    delegate = helper;
  }

}
