/*
 * Tracks a selection of purchase items. add raises an item's count and pushes its id, undo pops
 * the latest id and lowers that count, and clear resets both. getTotal sums count times value.
 * Items are kept sorted by ascending value and indexed by id.
 */
package com.beldara.copos;

import com.beldara.common.cogas.ProductType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

class PurchaseItemState
{
    public Stack<Long> stack;
    public HashMap<Long, PurchaseItem> map;
    public List<PurchaseItem> items;
    public long balance;
    public ProductType productType;

    public PurchaseItemState(List<PurchaseItem> items)
    {
        this(items, 0, null);
    }
    public PurchaseItemState(List<PurchaseItem> items, long balance, ProductType productType)
    {
        this.productType = productType;
        this.balance = balance;
        // Only the list is copied; the PurchaseItem objects are shared, so count changes show in
        // the caller's items too.
        this.items = new ArrayList<>(items);
        Collections.sort(this.items, new Comparator<PurchaseItem>()
        {
            @Override
            public int compare(PurchaseItem o1, PurchaseItem o2)
            {
                if(o1.value < o2.value)
                    return -1;
                else if(o1.value > o2.value)
                    return 1;
                return 0;
            }
        });
        stack = new Stack<>();
        map = new HashMap<>();
        for(PurchaseItem item :  this.items)
            map.put(item.id, item);
    }
    public long getTotal()
    {
        long total = 0;
        for(PurchaseItem item: items)
        {
            // Two items of value 500 and one of 1000 give 2000.
            total += item.count*item.value;
        }
        return total;
    }
    public void clear()
    {
        stack.clear();
        for(PurchaseItem item : items)
            item.count = 0;
    }
    public void undo()
    {
        // Undo on an empty stack does nothing.
        if(stack.size() > 0)
        {
            long id = stack.pop();
            PurchaseItem purchaseItem = map.get(id);
            purchaseItem.count--;
        }
    }
    /**
     * The id must belong to one of the items.
     */
    public void add(long id)
    {
        stack.add(id);
        map.get(id).count++;
    }
}
