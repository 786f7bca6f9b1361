/*
 * Holds an ordered, lazily created list of text blocks plus an array copy of it for getBlocks.
 * Each addBlock or removeBlock discards the array so it is rebuilt on demand, while clearText
 * resets it to the shared empty array. The iteration helpers stop early when the callback returns
 * false, and a container whose list was never created behaves as empty.
 */
package com.sencha.doxi;

import com.sencha.core.functional.Each;
import com.sencha.core.functional.ForEach;
import com.sencha.doxi.model.Locatable;
import com.sencha.doxi.model.Location;

import java.util.ArrayList;
import java.util.List;

public class BlockContainer extends Location
{
    public void addBlock(int index, Block block)
    {
        if (_blocks == null)
            _blocks = new ArrayList<Block>();
        // Any negative index appends; a non-negative index inserts there and shifts later blocks,
        // throwing IndexOutOfBoundsException past the list size.
        if (index < 0)
            _blocks.add(block);
        else
            _blocks.add(index, block);
        _blocksArray = null;
    }

    public void addBlock(Block block)
    {
        addBlock(-1, block);
    }

    protected BlockContainer(Locatable location)
    {
        super(location);
    }

    public List<Block> blocks()
    {
        // Returns the live list, or null until the first block is added; changes made directly to
        // it bypass the array cache.
        return _blocks;
    }

    /**
     * Removes all blocks of text from this container.
     */
    public void clearText()
    {
        if (_blocks != null)
        {
            _blocks.clear();
        }
        _blocksArray = Block.EMPTY;
    }

    public boolean eachBlock(Each<Block> each)
    {
        if (_blocks != null)
        {
            for (Block block : _blocks)
            {
                if (!each.process(block))
                    return false;
            }
        }
        return true;
    }

    public <C> boolean forEachBlock(C context, ForEach<C, Block> each)
    {
        if (_blocks != null)
        {
            for (Block block : _blocks)
            {
                if (!each.process(context, block))
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns the first block of text associated with the container.
     *
     * @return Block - can be null.
     */
    public Block getFirstBlock()
    {
        return _blocks != null && !_blocks.isEmpty() ? _blocks.get(0) : null;
    }

    public int getBlockCount()
    {
        return _blocks == null ? 0 : _blocks.size();
    }

    public Block[] getBlocks()
    {
        // The field starts as Block.EMPTY, so a container that never had blocks returns the empty
        // array without touching the null list.
        if (_blocksArray == null)
            _blocksArray = _blocks.toArray(new Block[_blocks.size()]);
        return _blocksArray;
    }

    public Locatable getFirstBlockLocation()
    {
        return _blocks != null && !_blocks.isEmpty() ? _blocks.get(0) : null;
    }

    /**
     * Returns the text of all blocks concatenated into a single string.
     *
     * @return String
     */
    public String getText()
    {
        // The TextBuilder receives each block through eachBlock and produces the combined string.
        TextBuilder builder = new TextBuilder();
        eachBlock(builder);
        return builder.getText();
    }

    public boolean hasText()
    {
        if (_blocks != null)
        {
            for (Block block : _blocks)
            {
                // A block counts as text when it has at least one line, even if every line is
                // blank.
                if (block.hasText())
                    return true;
            }
        }
        return false;
    }

    public Block removeBlock(int index)
    {
        if (_blocks == null) return null;
        _blocksArray = null;
        // ArrayList index rules apply: an out-of-range index throws; null is returned only when no
        // list exists.
        return _blocks.remove(index);
    }

    /**
     * null marks the array as stale; it is set to null on every add or remove.
     */
    private Block[] _blocksArray = Block.EMPTY;
    private List<Block> _blocks;
}
