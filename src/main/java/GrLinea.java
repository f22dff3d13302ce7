/*
 * Builds BasicStroke objects: four fixed strokes in BS, and through lin a stroke of any width that
 * is solid or uses one of eight dash patterns.
 */
import java.awt.BasicStroke;

class GrLinea {
	/**
	 * 0 default, 1 width 0.75, 2 width 0.5 dashed 2 on and 3 off, 3 width 2.0.
	 */
	public BasicStroke[] BS;

	public GrLinea(){
		BS = new BasicStroke[4];
		float []ft = new float[2];
		ft[0] = 2.0f;
		ft[1] = 3.0f;
		BS[0] = new BasicStroke();
		BS[1] = new BasicStroke(0.75f);
		BS[2] = new BasicStroke(0.5f, BS[0].getEndCap(),
     				BS[0].getLineJoin(), 10.0f, ft, 0.0f);
		BS[3] = new BasicStroke(2.0f);
		ft = null;
	} 

	/**
	 * e 0 gives a solid stroke of width w; 1 to 8 give dashed strokes with square caps and round
	 * joins; any other e gives null. The int width widens to float.
	 */
	public BasicStroke lin(int w, int e) {
		if(e==0) return(rlin(w));
		else return(rlin(w,e));				  
	}

	public BasicStroke lin(float w, int e) {
		if(e==0) return(rlin(w));
		else return(rlin(w,e));				  
	}
	
	private BasicStroke rlin(float w) { return(new BasicStroke(w)); }

	/**
	 * Dash arrays alternate drawn and skipped lengths in user-space units; case 7 draws 6, skips
	 * 2, draws 3, skips 2, then repeats.
	 */
	private BasicStroke rlin(float w, int e){
		float []ft = new float[2];
		ft[0] = 2.0f;
		ft[1] = 3.0f;

        switch(e) {
			case 1: 	// Punteado fino de trazo y espacio de 1  
				ft = new float[2];
				ft[0] = 1.0f;
				ft[1] = 1.0f;
           		return(new BasicStroke(w, BasicStroke.CAP_SQUARE, 
							BasicStroke.JOIN_ROUND, 10.0f, ft, 0.0f));
			case 2: 	// Punteado fino de trazo de 1 y espacio de 2  
				ft = new float[2];
				ft[0] = 1.0f;
				ft[1] = 2.0f;
           		return(new BasicStroke(w, BasicStroke.CAP_SQUARE, 
							BasicStroke.JOIN_ROUND, 10.0f, ft, 0.0f));
			case 3: 	// Trazo largo y espacio de 2  
				ft = new float[2];
				ft[0] = 12.0f;
				ft[1] = 2.0f;
           		return(new BasicStroke(w, BasicStroke.CAP_SQUARE, 
							BasicStroke.JOIN_ROUND, 10.0f, ft, 0.0f));
			case 4: 	// Trazo largo y espacio de 2  
				ft = new float[2];
				ft[0] = 9.0f;
				ft[1] = 2.0f;
           		return(new BasicStroke(w, BasicStroke.CAP_SQUARE, 
							BasicStroke.JOIN_ROUND, 10.0f, ft, 0.0f));
			case 5: 	// Trazo medio y espacio de 2  
				ft = new float[2];
				ft[0] = 6.0f;
				ft[1] = 2.0f;
           		return(new BasicStroke(w, BasicStroke.CAP_SQUARE, 
							BasicStroke.JOIN_ROUND, 10.0f, ft, 0.0f));
			case 6: 	// Trazo pequeño y espacio de 2  
				ft = new float[2];
				ft[0] = 3.0f;
				ft[1] = 2.0f;
           		return(new BasicStroke(w, BasicStroke.CAP_SQUARE, 
							BasicStroke.JOIN_ROUND, 10.0f, ft, 0.0f));
			case 7: // trazos de 6 y 3 alternos
				ft = new float[4];
				ft[0] = 6.0f;
				ft[1] = 2.0f;
				ft[2] = 3.0f;
				ft[3] = 2.0f;
           		return(new BasicStroke(w, BasicStroke.CAP_SQUARE, 
							BasicStroke.JOIN_ROUND, 10.0f, ft, 0.0f));
			case 8: // dash-dot fino 
				ft = new float[4];
				ft[0] = 3.0f;
				ft[1] = 2.0f;
				ft[2] = 1.0f;
				ft[3] = 2.0f;
           		return(new BasicStroke(w, BasicStroke.CAP_SQUARE, 
							 BasicStroke.JOIN_ROUND, 10.0f, ft, 0.0f));
			default:
				return(null);
		}
	} 
}
