package com.ralvavan.dp.reader.layoutelements.draw;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Implementation of a Queue view recycling architecture which try to take previous element and init it for reuse. Does not manage emitting orders
 */
public class RecyclingQueue<T, P> extends LinkedList<T>
{
   public static interface Creator<T, P>
   {
      public T create(T t, P... parameters);
   }

   private Queue<T> pending = new LinkedList<T>();
   private Creator<T, P> creator;

   RecyclingQueue(Creator<T, P> creator)
   {
      this.creator = creator;
   }

   // Creation and addition
   public boolean addCreated(P... p)
   {
      // Reuses the oldest element that cycle has moved out. When none is waiting, the creator gets
      // null and must build a new one.
      return pending.isEmpty() ? offer(creator.create(null, p)) : offer(creator.create(pending.poll(), p));
   }

   // Next
   public T cycle()
   {
      // Removes the head and parks it in pending so addCreated can reuse it later. The caller
      // still holds the same object.
      T element = poll();
      pending.offer(element);
      return element;
   }
}
