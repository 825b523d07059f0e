/*
 * Finds a route between two booths by breadth-first search on a square grid of 1000/cellSize cells
 * a side, moving only to the four side neighbours. Each call first rebuilds the shared blocked
 * grid from the obstacle booths, each widened by a margin. Only then does it pick free start and
 * destination cells near each booth's centre, because that step reads the new grid. A Node per
 * reached cell records its parent, and the route is read back by following parents from the
 * destination.
 */
package me.welretor.ui.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class GridPathFinder implements PathFinder {
    /**
     * Rebuilt by every findPath call; the first index comes from a booth's left coordinate and the
     * second from its top.
     */
    private boolean[][] blocked;
    /**
     * Map units per cell, shared by all instances; with 1 the grid is 1000 by 1000.
     */
    private static int cellSize = 1;
    /**
     * Padding around each obstacle in map units, turned into whole cells by dividing by cellSize.
     */
    private int margin = 2;

    // Breadth-first search over the grid; the returned path runs from the destination back to the start
    // (the start cell itself is not included). Returns an empty list when the destination cannot be reached.
    @Override
    public List<Cell> findPath(MapBooth startBooth, MapBooth destinationBooth, Collection<MapBooth> obstacles) {
        markBlocked(obstacles);
        Cell startCell = nearestFreeCell(startBooth);
        Cell destinationCell = nearestFreeCell(destinationBooth);
        Queue<Cell> open = new LinkedList<>();
        open.add(startCell);
        // A null slot means the cell has not been reached yet; the table is new on every call.
        Node[][] nodes = new Node[1000/cellSize][1000/cellSize];
        // The start's node has no parent and makes the start look already reached, so its
        // neighbours never enqueue it again.
        nodes[startCell.getRow()][startCell.getColumn()] = new Node(false, null);
        Cell currentCell;
        while (true) {
            if (open.isEmpty()) {
                currentCell = null;
                break;
            }
            currentCell = open.remove();
            if (nodes[currentCell.getRow()][currentCell.getColumn()] == null || !nodes[currentCell.getRow()][currentCell.getColumn()].visited) {
                // If start and destination are the same cell, the loop ends here at once and the
                // path below comes out empty, just as for an unreachable destination.
                if (currentCell.getRow() == destinationCell.getRow() && currentCell.getColumn() == destinationCell.getColumn()) {
                    break;
                } else {
                    // Neighbours are tried in this order: next column, previous column, previous
                    // row, next row. Each is enqueued only if it is inside the grid, free and
                    // still without a node, and its node is made at once. A cell therefore enters
                    // the queue at most once and keeps as parent the first cell that reached it,
                    // which yields a path with the fewest steps.
                    if(currentCell.getColumn() < 1000/cellSize - 1 && !blocked[currentCell.getRow()][currentCell.getColumn()+1] && nodes[currentCell.getRow()][currentCell.getColumn()+1] == null) {
                        nodes[currentCell.getRow()][currentCell.getColumn()+1] = new Node(false, new Cell(currentCell.getRow(), currentCell.getColumn()));
                        open.add(new Cell(currentCell.getRow(), currentCell.getColumn() + 1));
                    }
                    if(currentCell.getColumn() > 0 && !blocked[currentCell.getRow()][currentCell.getColumn()-1] && nodes[currentCell.getRow()][currentCell.getColumn()-1] == null) {
                        nodes[currentCell.getRow()][currentCell.getColumn()-1] = new Node(false, new Cell(currentCell.getRow(), currentCell.getColumn()));
                        open.add(new Cell(currentCell.getRow(), currentCell.getColumn() - 1));
                    }
                    if(currentCell.getRow() > 0 && !blocked[currentCell.getRow()-1][currentCell.getColumn()] && nodes[currentCell.getRow()-1][currentCell.getColumn()] == null) {
                        nodes[currentCell.getRow()-1][currentCell.getColumn()] = new Node(false, new Cell(currentCell.getRow(), currentCell.getColumn()));
                        open.add(new Cell(currentCell.getRow() - 1, currentCell.getColumn()));
                    }
                    if(currentCell.getRow() < 1000/cellSize - 1 && !blocked[currentCell.getRow()+1][currentCell.getColumn()] && nodes[currentCell.getRow()+1][currentCell.getColumn()] == null) {
                        nodes[currentCell.getRow()+1][currentCell.getColumn()] = new Node(false, new Cell(currentCell.getRow(), currentCell.getColumn()));
                        open.add(new Cell(currentCell.getRow()+1, currentCell.getColumn()));
                    }
                    nodes[currentCell.getRow()][currentCell.getColumn()].visited = true;
                }
            }
        }
        if(currentCell == null) {
            return new ArrayList<>(0);
        }
        List<Cell> path = new ArrayList<>();
        // Each parent is one step nearer the start, and the loop stops on the start, so its null
        // parent is never followed.
        while(currentCell.getRow() != startCell.getRow() || currentCell.getColumn() != startCell.getColumn()) {
            path.add(currentCell);
            currentCell = nodes[currentCell.getRow()][currentCell.getColumn()].parent;
        }
        return path;
    }

    private void markBlocked(Collection<MapBooth> obs) {
        this.blocked = new boolean[1000/cellSize][1000/cellSize];
        int cellMargin = margin/cellSize;
        for(boolean[] row: this.blocked) {
            Arrays.fill(row,false);
        }
        for(MapBooth mapBooth: obs) {
            // Example with cellSize 1 and whole values: left 10 and width 5 give l 10 and r 15,
            // and with the two-cell margin the loop below blocks first indices 8 to 16.
            int l = (int) Math.floor(mapBooth.left/cellSize);
            int r = (int) Math.ceil((mapBooth.left+ mapBooth.width)/cellSize);
            int t = (int) Math.floor(mapBooth.top/cellSize);
            int b = (int) Math.ceil((mapBooth.top + mapBooth.height)/cellSize);
            for(int i=l-cellMargin; i<r+cellMargin; i++) {
                for (int j=t-cellMargin; j<b+cellMargin; j++) {
                    if(i>=0 && i<1000 && j>=0 && j<1000) {
                        this.blocked[i][j] = true;
                    }
                }
            }
        }
    }

    /**
     * This scans outward from the booth's centre along the four axis directions only, at distance
     * 1, then 2, and so on. It returns the centre cell itself only when no cell on those axes inside
     * the grid is free; otherwise it keeps going until one is.
     */
    private Cell nearestFreeCell(MapBooth mapBooth) {
        // Rounded to the nearest cell in the same left-first order as markBlocked; left 10 and
        // width 5 give 12.5, which Math.round makes 13.
        int centerRow = (int) Math.round((mapBooth.left + mapBooth.width/2.0)/cellSize);
        int centerColumn = (int) Math.round((mapBooth.top + mapBooth.height/2.0)/cellSize);
        int distance = 1;
        while(distance < 1000/cellSize) {
            int row;
            // At each distance the greater first index is tried, then the smaller, then the
            // greater and smaller second index, so the first free cell in that order wins a tie.
            if(centerRow + distance < 1000/cellSize && !blocked[row = centerRow + distance][centerColumn]) {
                return new Cell(row, centerColumn);
            }
            if(centerRow - distance >= 0 && !blocked[row = centerRow - distance][centerColumn]) {
                return new Cell(row, centerColumn);
            }
            int column;
            if(centerColumn + distance < 1000/cellSize && !blocked[centerRow][column = centerColumn + distance]) {
                return new Cell(centerRow, column);
            }
            if(centerColumn - distance >= 0 && !blocked[centerRow][column = centerColumn - distance]) {
                return new Cell(centerRow, column);
            }
            distance += 1;
        }
        return new Cell(centerRow, centerColumn);
    }

    /**
     * Search record per reached cell: visited is set once the cell has been expanded, and parent
     * is the cell it was reached from, null only for the start.
     */
    private class Node {
        private boolean visited;
        private Cell parent;

        private Node(boolean visited, Cell parent) {
            this.visited = visited;
            this.parent = parent;
        }
    }
}
