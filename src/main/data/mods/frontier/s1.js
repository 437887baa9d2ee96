// Stage 1: bandits (team 1) hold the castle across the valley. Win by leaving them no unit and no
// castle; lose when your commander falls.

function GetObjectives() {
    return [0, 1];
}

function OnGameStart() {
    Stage.SyncSetGoldForTeam(0, 200);
    Stage.SyncSetGoldForTeam(1, 100);
    Stage.SyncSetRecruitUnitsForTeam(0, 0, 1);
    Stage.SyncSetRecruitUnitsForTeam(1, 0, 1);
    Stage.AsyncMessage(0, 0);
    Stage.AsyncMessage(1, 1);
}

function CheckStage() {
    if (Stage.CheckGameOver()) {
        return;
    }
    if (Stage.GetCommander(0) == null) {
        Stage.SyncGameOver(Stage.GetAlliance(1));
    } else if (Stage.CountUnit(1) == 0 && Stage.CountCastle(1) == 0) {
        Stage.SyncGameOver(Stage.GetAlliance(0));
    }
}

function OnUnitDestroyed(unit) {
    CheckStage();
}

function OnTileOccupied(x, y, team) {
    CheckStage();
}

function OnTeamDestroyed(team) {
    CheckStage();
}
