package me.welretor.ui.map;

import java.util.Collection;
import java.util.List;

/**
 * Finds a walkable route between two booths of one level, around the other booths.
 */
public interface PathFinder {

    /**
     * @return the cells of the route, or an empty list when there is none
     */
    List<Cell> findPath(MapBooth startBooth, MapBooth destinationBooth, Collection<MapBooth> obstacles);

    /**
     * One cell of the routing grid. The row counts along the map's x axis and the column along its
     * y axis, one map unit per cell.
     */
    class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * X is the row and Y the column, as the class comment says. A cell at row 3, column 7 lies
         * at x 3.0, y 7.0.
         */
        public double getX() {
            return row;
        }

        public double getY() {
            return column;
        }
    }
}
