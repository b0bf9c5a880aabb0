package com.aurelhubert.polarchart;

public final class R {
	public static final class attr {
		public static final int nb_circles=0x7f030112;
		public static final int nb_sections=0x7f030113;
	}
	public static final class string {
		/** The application name. */
		public static final int app_name=0x7f0d002f;
	}
	public static final class styleable {
		public static final int[] PolarChart= new int[]{
			0x7f030112, 0x7f030113			
		};
		/**
		  <p>The index of the 'nb_circles' attribute in the {@link #PolarChart} array.
		*/
		public static final int PolarChart_nb_circles = 0;
		/**
		  <p>The index of the 'nb_sections' attribute in the {@link #PolarChart} array.
		*/
		public static final int PolarChart_nb_sections = 1;
	}
}
