package com.aurelhubert.polarchart;

public final class R {
	public static final class attr {
		public static final int nb_circles=0x7f030112;
		public static final int nb_sections=0x7f030113;
	}
	public static final class string {
		/** 应用程序名称 <br>
		 <br>**/
		public static final int app_name=0x7f0d002f;
	}
	public static final class styleable {
		public static final int[] PolarChart= new int[]{
			0x7f030112, 0x7f030113			
		};
		/**
		  <p>这个索引是在  {@link #PolarChart} 数组中的id 'nb_circles' 属性的属性索引.
		*/
		public static final int PolarChart_nb_circles = 0;
		/**
		  <p>这个索引是在  {@link #PolarChart} 数组中的id 'nb_sections' 属性的属性索引.
		*/
		public static final int PolarChart_nb_sections = 1;
	}
}
