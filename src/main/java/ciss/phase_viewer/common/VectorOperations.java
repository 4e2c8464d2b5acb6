package ciss.phase_viewer.common;

import org.apache.log4j.Logger;

/**
 * this class provides routines for obtaining normal vector
 * presently the normal is calculated only for 3-D, 
 * but may be implemented to operate on input with dimension higher than 3.
 * the dimension of the vector is assumed to be 3.
 * if it is less than 3, an error is logged and a default value is returned;
 * higher dimensions are truncated. the index is NOT checked.
 * 
 * all input/output double[]'s are assumed to be a 3-D Cartesian vector.
 *
 */
public class VectorOperations {

	private final static Logger logger = Logger.getLogger(VectorOperations.class.getName());

	/**
	 * calculates distance between two vectors.
	 * calculations are done in double.
	 * @param firstVector
	 * @param secondVector
	 * @return double (this is NOT the distance squared)
	 */
	public static double calDist(double[] firstVector, double[] secondVector) {
		double dist = 0.0f;
		// A null vector yields 0 rather than an exception.
		if (firstVector == null || secondVector == null) {
			logger.error("either first vector or second vector is null... ");
			return 0.f;
		}

		// Only the shared prefix is compared. For example, {0,0} and {3,4,12} use two components
		// and give 5.
		int ndim = firstVector.length;
		if (ndim > secondVector.length) {
			ndim = secondVector.length;
		}

		if (ndim != secondVector.length) {
			logger.warn("the dimension of the two vectors"
							+ " are inconsistent... using the smaller one, "
							+ ndim);
		}

		for (int i = 0; i < ndim; i++) {
			dist += Math.pow(firstVector[i] - secondVector[i], 2f);
		}

		dist = Math.sqrt(dist);

		return dist;
	}

	/**
	 * 
	 * calculates distance between two vectors.
	 * calculations are done in double.
	 * @param firstVector
	 * @param secondVector
	 * @return distance between the two vectors
	 */
	public static float calDist(float[] firstVector, float[] secondVector) {

		// Widened to double so the sum of squares is built in double and rounded to float only
		// once.
		double[] dfv = new double[firstVector.length];
		double[] dsv = new double[secondVector.length];
		for (int i = 0; i < dfv.length; i++) {
			dfv[i] = firstVector[i];
		}
		for (int i = 0; i < dsv.length; i++) {
			dsv[i] = secondVector[i];
		}

		return (float) calDist(dfv, dsv);
	}

	/**
	 * gets dot product of two vectors --- calculation is done in double
	 * 
	 * @param v1
	 *            vector 1
	 * @param v2
	 *            vector 2
	 * @return dot product
	 */
	public static double dotProduct(double[] v1, double[] v2) {

		if (v1 == null || v2 == null) {
			logger
					.error("either first vector or second vector is null... ");

			return 0.0d;
		}

		// Extra components of the longer vector are ignored.
		int ndim = v1.length;
		if (ndim > v2.length) {
			ndim = v2.length;
		}

		if (v1.length != v2.length) {
			logger.warn("the dimension of the two vectors"
							+ " are inconsistent... using the smaller one, "
							+ ndim);
		}

		double dot = 0.0d;
		for (int i = 0; i < ndim; i++) {
			dot += v1[i] * v2[i];
		}

		return dot;
	}

	/**
	 * 
	 * gets dot product of two vectors --- calculation is done in double
	 * 
	 * @param v1
	 *            vector 1
	 * @param v2
	 *            vector 2
	 * @return dot product
	 */
	public static float dotProduct(float[] v1, float[] v2) {

		double[] d1 = new double[v1.length];
		double[] d2 = new double[v2.length];
		for (int i = 0; i < d1.length; i++) {
			d1[i] = v1[i];
		}
		for (int i = 0; i < d2.length; i++) {
			d2[i] = v2[i];
		}

		return (float) dotProduct(d1, d2);
	}

	/**
	 * NOTE: all vectors are assumed to be 3 dimensional (x, y, z).
	 * calculates the cross product between two vectors.
	 * if either v1 or v2 is null, returns null.
	 * 
	 * @param v1
	 *            vector 1
	 * @param v2
	 *            vector 2
	 * @return double[] cross product
	 */
	public static double[] crossProduct(double[] v1, double[] v2) {

		double[] ret = null;
		if (v1 == null || v2 == null) {

			logger.error("either v1 or v2 was null ...");
			logger.error("returning null.");
			return ret;
		}

		// Reads only indices 0 to 2: higher components are dropped, and arrays shorter than 3
		// throw. For example, {1,0,0} x {0,1,0} = {0,0,1}.
		ret = new double[3];
		ret[0] = (v1[1] * v2[2]) - (v1[2] * v2[1]);
		ret[1] = (v1[2] * v2[0]) - (v1[0] * v2[2]);
		ret[2] = (v1[0] * v2[1]) - (v1[1] * v2[0]);

		return ret;
	}

	/**
	 * 
	 * calculates the cross product between two vectors.
	 * calculation is done in double.
	 * 
	 * @param v1
	 *            vector 1
	 * @param v2
	 *            vector 2
	 * @return float[] cross product
	 */
	public static float[] crossProduct(float[] v1, float[] v2) {

		double[] d1 = new double[v1.length];
		double[] d2 = new double[v2.length];
		for (int i = 0; i < d1.length; i++) {
			d1[i] = v1[i];
		}
		for (int i = 0; i < d2.length; i++) {
			d2[i] = v2[i];
		}

		// The result always has three components.
		double[] cross = crossProduct(d1, d2);
		float[] ret = new float[cross.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (float) cross[i];
		}

		return ret;
	}

	/**
	 * returns l2 norm of vector v
	 * 
	 * @param v
	 *            vector
	 * @return l2 norm
	 */
	public static double norm(double[] v) {

		double norm = 0.0f;

		// A null vector gives a norm of 0. Unlike the cross product, every component is summed
		// here.
		if (v == null) {
			logger.error("v was null ... ");

		} else {
			for (int i = 0; i < v.length; i++) {
				norm += (v[i] * v[i]);
			}
		}

		return Math.sqrt(norm);
	}

	/**
	 * returns l2 norm of vector v. calculation is done in double.
	 * 
	 * @param v
	 * @return l2 norm
	 */
	public static float norm(float[] v) {

		double[] dv = new double[v.length];
		for (int i = 0; i < dv.length; i++) {
			dv[i] = v[i];
		}

		return (float) norm(dv);
	}

	/**
	 * gets a unit normal vector given two vectors.
	 * 
	 * @param firstVector
	 * @param secondVector
	 * @return normalized cross product, or null on invalid input
	 */
	public static double[] getNormalVector(double[] firstVector,
			double[] secondVector) {

		if (firstVector == null || secondVector == null) {
			logger.error("either vector 1 or vector 2 was null...");
			return null;
		}

		// Must run before crossProduct, which indexes up to 2 without checking length.
		if (firstVector.length < 3 || secondVector.length < 3) {
			logger
					.error("the dimension of the vectors must "
									+ "at least be greater than 3.");
			return null;
		}

		if (firstVector.length != 3 || secondVector.length != 3) {
			logger
					.warn("the dimension of either vector 1 or "
									+ "vector 2 is greater than 3 ...");
			logger.warn("truncating higher dimensions...");
		}

		// For example, {2,0,0} and {0,3,0} give {0,0,6}, whose norm is 6, so the normal is
		// {0,0,1}.
		double[] n1 = crossProduct(firstVector, secondVector);

		// normalize; parallel vectors have no normal
		double norm1 = norm(n1);
		if (norm1 == 0.0) {
			logger.error("vector 1 and vector 2 are parallel...");
			return null;
		}
		for (int i = 0; i < 3; i++) {
			n1[i] = n1[i] / norm1;
		}

		return n1;
	}

	/**
	 * 
	 * gets a unit normal vector given two vectors.
	 * calculation is done in double.
	 * 
	 * @param fv
	 * @param sv
	 * @return normalized cross product, or null on invalid input
	 */
	public static float[] getNormalVector(float[] fv, float[] sv) {

		double[] dfv = new double[fv.length];
		double[] dsv = new double[sv.length];
		for (int i = 0; i < dfv.length; i++) {
			dfv[i] = fv[i];
		}
		for (int i = 0; i < dsv.length; i++) {
			dsv[i] = sv[i];
		}

		double[] ret = getNormalVector(dfv, dsv);
		if (ret == null) {
			return null;
		}

		float[] retu = new float[ret.length];
		for (int i = 0; i < retu.length; i++) {
			retu[i] = (float) ret[i];
		}

		return retu;
	}

	/**
	 * given point and two vectors, calculates the distance from the
	 * "virtual plane" which is defined by the two vectors: 
	 * <code>firstVector</code> and <code>secondVector</code>.
	 * the origin with respect to where the two vectors are defined is 
	 * <code>origin</code>.
	 *
	 * @param point
	 * @param firstVector
	 * @param secondVector
	 * @param origin
	 * @return distance from the plane
	 */
	public static double getDistanceFromPlane(double[] point,
			double[] firstVector, double[] secondVector, double[] origin) {

		return getDistanceFromPlane(point, firstVector, secondVector, origin, false);
	}
	
	/**
	 * given point and two vectors, calculates the distance from the
	 * "virtual plane" which is defined by the two vectors: 
	 * <code>firstVector</code> and <code>secondVector</code>.
	 * the origin with respect to where the two vectors are defined is 
	 * <code>origin</code>.<BR>
	 * if <code>orientationToo</code> is true, orientation will be considered
	 * such that below the plane distance will be negative.
	 * <p>
	 * non-Euclidian orientation is not yet implemented and hence will
	 * result in incorrect orientation when 
	 * non-cartesian coordinate is used and 
	 * <code>orientationToo</code> is true
	 *
	 * @param point
	 * @param firstVector
	 * @param secondVector
	 * @param origin
	 * @param <code>orientationToo</code> if true, also returns the orientation.
	 * if the point is below the plane, it will return negative
	 * 
	 * @return distance from the plane
	 */
	public static double getDistanceFromPlane(double[] point,
			double[] firstVector, double[] secondVector, double[] origin,
			boolean orientationToo) {

		if (firstVector == null || secondVector == null) {
			logger.error("either vector 1 or vector 2 was null...");
			return 0.0f;
		}

		if (firstVector.length < 3 || secondVector.length < 3) {
			logger.error("the dimension of the vectors must "
							+ "at least be greater than 3.");
			return 0.0f;
		}

		if (firstVector.length != 3 || secondVector.length != 3) {
			logger
					.warn("the dimension of either vector 1 or "
									+ "vector 2 is greater than 3 ...");
			logger.warn("truncating higher dimensions...");
		}

		// determine the unit vector orthonormal to the plane
		// formed by the set of vectors

		// get the reference vector used to calculate
		// perpendecular distance from the "virtual plane"
		double[] referanceVector = new double[3];
		// The plane passes through origin + firstVector. Point and origin are not null-checked and
		// need at least three components.
		for (int i = 0; i < 3; i++) {
			referanceVector[i] = point[i] - (firstVector[i] + origin[i]);
		}

		// The sign follows firstVector x secondVector. A point on the side this normal points to
		// gives a positive result. For example, point {0,0,5}, vectors {1,0,0} and {0,1,0}, and
		// origin 0 give 5.
		double[] normalVector = getNormalVector(firstVector, secondVector);
		if(!orientationToo){
			// Without orientation, both sides of the plane give the same non-negative value.
			return Math.abs(dotProduct(normalVector, referanceVector));
		}
		
		return dotProduct(normalVector, referanceVector);

	}
	
	/**
	 * given point and normal to the plane,
	 * calculates the distance from the plane.
	 * plane is defined by <code>normalVector</code>
	 * and the <code>origin</code>.
	 * @param point point of interest
	 * @param normalVector normal vector defining the plane
	 * @param origin somewhere in the plane.
	 * @return shortest distance from the point to the plane
	 */
	public static double getDistanceFromPlane(double[] point,
			double[] normalVector, double[] origin) {
		return getDistanceFromPlane(point, normalVector, origin, false);
				
	}
	
	/**
	 * 
	 * given point and normal to the plane,
	 * calculates the distance from the plane.
	 * plane is defined by <code>normalVector</code>
	 * and the <code>origin</code>.
	 * @param point point of interest
	 * @param normalVector normal vector defining the plane
	 * @param origin somewhere in the plane.
	 * @param orientationToo if true, also returns the orientation. if the point
	 * is below the plane, it will return negative
	 * @return distance from the plane
	 */
	public static double getDistanceFromPlane(double[] point,
			double[] normalVector, double[] origin, boolean orientationToo) {
		
		
		if(normalVector == null){
			logger.error("invalid normal...");
			return 0;
		}else{
			if(normalVector.length < 3 ){
				logger.error("the dimension of the vectors must "
						+ "at least be greater than 3.");
				return 0.0f;
			}
			if(normalVector.length != 3 ){
				logger
						.warn("the dimension of either vector 1 or "
								+ "vector 2 is greater than 3 ...");
				logger.warn("truncating higher dimensions...");
			}
		}

		// get the reference vector used to calculate
		// perpendecular distance from the "virtual plane"
		double[] referenceVector = new double[3];
		// Point and origin are indexed up to 2 without checks.
		for (int i = 0; i < 3; i++) {
			referenceVector[i] = point[i] - origin[i];
		}

		// find the component of referenceVector along the normal vector
		if(!orientationToo){
			return Math.abs(dotProduct(normalVector, referenceVector));
		}
		
		return dotProduct(normalVector, referenceVector);
				

	}

	/**
	 * returns an angle between two vectors.
	 * the units of return value is 'radian'.
	 * 
	 * @param vector1 first vector
	 * @param vector2 second vector
	 * @return angle between the two vectors
	 * in radian
	 */
	public static float getAngleBetween(float[] vector1, float[] vector2){
		
		// Near-zero vectors have no defined direction; 0 is returned instead of dividing by a tiny
		// norm.
		float verySmall = 1.0e-4f;
		
		float norm1 = norm(vector1);
		float norm2 = norm(vector2);
		
		if( (norm1 < verySmall) || (norm2 < verySmall)){
			return 0;
		}
		
		// dot product here, 
		// since cartesian system
		// Uses every component, so this works for any equal length, not only 3.
		float cosine = dotProduct(vector1,vector2)/(norm1 * norm2);

		// round off possible errors in cosine
		if (cosine > 1.0f) {
			cosine = 1.0f;
		}
		if (cosine < -1.0f){
			cosine= -1.0f;
		}
		
		return (float)Math.acos(cosine);
		
	}

	/**
	 * 
	 * gets the inverse matrix of <code>mat</code>.
	 * only implemented for 3x3 case.
	 * if determinant of the 
	 * matrix is 0, method returns null.
	 * 
	 * @param mat
	 * @return inverse of the original matrix
	 */
	public final static double[][] getInverseMatrix(double[][] mat) {
		
		double a11 = mat[0][0];
		double a12 = mat[0][1];
		double a13 = mat[0][2];
		
		double a21 = mat[1][0];
		double a22 = mat[1][1];
		double a23 = mat[1][2];
		
		double a31 = mat[2][0];
		double a32 = mat[2][1];
		double a33 = mat[2][2];
		
		// Cofactor expansion along the first column. Only the top-left 3x3 block is read.
		double deter = a11*(a22*a33 - a32*a23) 
		+ a21*(a32*a13 - a12*a33)
		+ a31*(a12*a23 - a22*a13); 
		
		
		
		// Absolute threshold, so matrices with very small entries count as singular even when they
		// are invertible.
		if(Math.abs(deter)< 1.0e-14){
			System.err.println("determinamt is 0.");
			logger.error("invalid cell; the determinant is 0.");
			return null;
		}else{
		
			// Adjugate divided by the determinant. For example, diag(2,4,5) has determinant 40 and
			// inverse diag(0.5,0.25,0.2).
			double[][] ret = new double[3][3];
			double invdet = 1.0/deter;
			
			ret[0][0] = invdet*(a22*a33 - a23*a32);
			ret[0][1] = invdet*(a13*a32 - a12*a33);
			ret[0][2] = invdet*(a12*a23 - a13*a22);
			
			ret[1][0] = invdet*(a23*a31 - a21*a33);
			ret[1][1] = invdet*(a11*a33 - a13*a31);
			ret[1][2] = invdet*(a13*a21 - a11*a23);
			
			ret[2][0] = invdet*(a21*a32 - a22*a31);
			ret[2][1] = invdet*(a12*a31 - a11*a32);
			ret[2][2] = invdet*(a11*a22 - a12*a21);
			
			return ret;
			
			
		}
	}

}
